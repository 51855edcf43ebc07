/*
 * Stand-in for the MicroEJ ej.bon.IllegalStateException, which Maven Central does not serve.
 */
package ej.bon;

public class IllegalStateException extends RuntimeException {

	public IllegalStateException() {
	}
}
