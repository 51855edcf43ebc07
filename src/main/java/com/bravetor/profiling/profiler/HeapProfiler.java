package com.bravetor.profiling.profiler;

import com.bravetor.profiling.internal.Strings;

/**
 * Measures the heap in use, less {@link #OFFSET}.
 */
public class HeapProfiler implements ComparableProfiler {

	/**
	 * The heap taken by the profiling library's own bookkeeping, left out of the measures.
	 */
	public static long OFFSET;

	@Override
	public String getName() {
		return Strings.USED + Strings.HEAP;
	}

	@Override
	public long getCurrentValue() {
		Runtime runtime = Runtime.getRuntime();
		System.gc();
		return runtime.totalMemory() - runtime.freeMemory() - OFFSET;
	}

	@Override
	public long compare(long start, long end) {
		return end - start;
	}

	@Override
	public String printValue(long value) {
		return value + Strings.BYTE;
	}

	@Override
	public boolean isBiggerPrinted(long min, long max) {
		return false;
	}
}
