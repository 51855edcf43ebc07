/*
 * Records one checkpoint: the stack level, tag, kind and group passed by the caller, plus the
 * profiler's current value. That value is read once, at construction. ProfilerSnapshots later
 * pairs these checkpoints to measure the spans between them.
 */
package com.bravetor.profiling.internal.snapshot;

import com.bravetor.profiling.Group;
import com.bravetor.profiling.profiler.ComparableProfiler;

/**
 * Stores the {@link Thread}'s {@link ComparableProfiler} values when including a checkpoint.
 *
 */
public class Snapshot {
	/**
	 * ENTER opens a level, EXIT closes it, and LAP measures from the preceding snapshot at the
	 * same level.
	 */
	public enum Type{
		ENTER, LAP, EXIT;
	}

	private final int level; 
	private final String tag; 
	private final long sample;
	private final Type type;
	private final Group group;
	private final ComparableProfiler profiler;

	public Snapshot(int level, String tag, Type type, Group group, ComparableProfiler profiler) {
		this.level = level;
		this.tag = tag;
		this.type = type;
		// Read at construction, so the sample reflects the moment this object is built.
		this.sample = profiler.getCurrentValue();
		this.group = group;
		this.profiler = profiler;
	}

	public ComparableProfiler getProfiler() {
		return profiler;
	}
	
	public int getLevel() {
		return level;
	}

	public String getTag() {
		return tag;
	}

	public long getSample() {
		return sample;
	}
	
	public Type getType() {
		return type;
	}
	
	public Group getGroup() {
		return group;
	}

}
