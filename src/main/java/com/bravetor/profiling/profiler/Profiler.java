package com.bravetor.profiling.profiler;

/**
 * Names a measured quantity and prints its values.
 */
public interface Profiler {

	String getName();

	String printValue(long value);

	/**
	 * @return true when the larger value is to be printed under "min=", as where more is better
	 */
	boolean isBiggerPrinted(long min, long max);
}
