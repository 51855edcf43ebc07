package com.bravetor.profiling.profiler;

/**
 * A {@link Profiler} that can be sampled at any instant.
 */
public interface InstantProfiler extends Profiler {

	long getCurrentValue();
}
