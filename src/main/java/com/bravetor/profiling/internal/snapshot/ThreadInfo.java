package com.bravetor.profiling.internal.snapshot;

import com.bravetor.profiling.Group;
import com.bravetor.profiling.internal.Strings;
import com.bravetor.profiling.profiler.ComparableProfiler;
import com.bravetor.profiling.profiler.HeapProfiler;

import ej.basictool.ArrayTools;

import java.util.List;

/**
 * Represent a Thread with its different {@link ProfilerSnapshots}
 */
public class ThreadInfo {

	private final Thread thread;
	private final ProfilerSnapshots[] profilers;
	private int level;
	private static long PROFILER_SIZE;
	
	static {
		// Same measurement as the snapshot size, applied to growing a ProfilerSnapshots array by
		// one element.
		Runtime runtime = Runtime.getRuntime();
		ProfilerSnapshots[] snapshots = new ProfilerSnapshots[0];
		
		HeapProfiler heapProfiler = new HeapProfiler();
		snapshots = ArrayTools.add(snapshots, new ProfilerSnapshots(heapProfiler));
		
		System.gc();
		
		// Read between two collections, so only the second add is counted.
		long memory = runtime.freeMemory();
		
		snapshots = ArrayTools.add(snapshots, new ProfilerSnapshots(heapProfiler));
		
		System.gc();

		PROFILER_SIZE = memory - runtime.freeMemory();
		
	}

	/**
	 * @param profilers the {@link ComparableProfiler}s attached to the {@link ThreadInfo#thread}
	 * @param thread the {@link Thread} where to retrieve {@link ComparableProfiler} samples
	 */
	public ThreadInfo(List<ComparableProfiler> profilers, Thread thread) {
		int size = profilers.size();
		this.profilers = new ProfilerSnapshots[size];
		for (int i = 0; i < size; i++) {
			this.profilers[i] = new ProfilerSnapshots(profilers.get(i));
			
			// Added once per attached profiler.
			HeapProfiler.OFFSET += PROFILER_SIZE;
			
		}
		this.thread = thread;
		this.level = 0;
	}

	/**
	 * Add a {@link ProfilerSnapshots#snapshot(int, String, Snapshot.Type, Group)} of all
	 * attached {@link ComparableProfiler} to this {@link Thread}
	 * @param tag the associated {@link Snapshot#tag}
	 * @param group the associated {@link Group}
	 */
	public void snapshot(String tag, Snapshot.Type type, Group group) {
		// Every profiler records at the same current level, so their trees line up.
		for (ProfilerSnapshots profilerSnapshots : profilers) {
			profilerSnapshots.snapshot(this.level, tag, type, group);
		}
	}

	/**
	 * @return the represented {@link Thread}
	 */
	public Thread getThread() {
		return this.thread;
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder(this.thread.getName() + Strings.COLLON + Strings.LINE_BREAK);

		for (ProfilerSnapshots profilerSnapshots : profilers) {
			out.append(profilerSnapshots);
		}
		return out.toString();
	}

	/**
	 * Both level changes are unchecked. Calls must be paired to keep the level consistent with the
	 * recorded snapshots.
	 */
	public void increaseStackLevel() {
		this.level++;
	}

	public void decreaseStackLevel() {
		this.level--;
	}
}
