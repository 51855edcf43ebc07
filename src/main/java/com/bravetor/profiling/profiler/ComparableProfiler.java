package com.bravetor.profiling.profiler;

/**
 * An {@link InstantProfiler} whose samples can be compared, giving what a code section cost.
 */
public interface ComparableProfiler extends InstantProfiler {

	long compare(long start, long end);
}
