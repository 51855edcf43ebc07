/*
 * Stand-in for the MicroEJ ej.basictool.ArrayTools, which Maven Central does not serve.
 */
package ej.basictool;

import java.util.Arrays;

public class ArrayTools {

	/**
	 * @return a new array one longer than the given one, with the element last
	 */
	public static <T> T[] add(T[] array, T element) {
		T[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = element;
		return result;
	}
}
