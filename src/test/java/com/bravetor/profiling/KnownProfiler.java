package com.bravetor.profiling;

import com.bravetor.profiling.profiler.ComparableProfiler;

/**
 * Test profiler whose value the test sets, printed with the unit "u".
 */
public class KnownProfiler implements ComparableProfiler {

	long value;
	boolean bigger;

	@Override
	public String getName() {
		return "Known";
	}

	@Override
	public long getCurrentValue() {
		return value;
	}

	@Override
	public long compare(long start, long end) {
		return end - start;
	}

	@Override
	public String printValue(long value) {
		return value + "u";
	}

	@Override
	public boolean isBiggerPrinted(long min, long max) {
		return bigger;
	}
}
