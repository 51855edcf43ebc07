package com.bravetor.profiling;

import com.bravetor.profiling.internal.Strings;
import com.bravetor.profiling.internal.snapshot.Snapshot;
import com.bravetor.profiling.internal.snapshot.ThreadInfo;
import com.bravetor.profiling.profiler.ComparableProfiler;
import com.bravetor.profiling.profiler.HeapProfiler;

import ej.basictool.ArrayTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SampleProfiler {

	private static final int INITIAL_CAPACITY = 32;

	private static long THREAD_INFO_SIZE;
	private static final Map<Thread, ThreadInfo> ThreadInfos = new HashMap<Thread, ThreadInfo>(INITIAL_CAPACITY);
	private static final List<ComparableProfiler> Profilers = new ArrayList<ComparableProfiler>();
	private static final Set<Group> Groups = new HashSet<Group>(INITIAL_CAPACITY);
	private static Level LoggerLevel = Level.INFO;

	static {
		// calculate THREAD_INFO_SIZE
		Runtime runtime = Runtime.getRuntime();
		ThreadInfo[] snapshots = new ThreadInfo[0];
		snapshots = ArrayTools.add(snapshots, new ThreadInfo(Profilers, null));
		System.gc();
		long memory = runtime.freeMemory();
		snapshots = ArrayTools.add(snapshots, new ThreadInfo(Profilers, null));
		System.gc();
		THREAD_INFO_SIZE = memory - runtime.freeMemory();
	}

	private SampleProfiler() {
	}

	public static void setLoggerLevel(Level level) {
		LoggerLevel = level;
	}

	/**
	 * @param profilers
	 * @throws ej.bon.IllegalStateException
	 *             if threads or groups are already being profiled
	 */
	public static void addProfilers(Collection<ComparableProfiler> profilers) throws ej.bon.IllegalStateException {
		// Profilers can change only while nothing is tracked, because each ThreadInfo is built
		// from this list. Locks are taken in the order ThreadInfos then Groups.
		synchronized(ThreadInfos) {
			synchronized(Groups) {
				if(!ThreadInfos.isEmpty() || !Groups.isEmpty()) {
					throw new ej.bon.IllegalStateException();
				}
				Profilers.addAll(profilers);
			}
		}
	}

	/**
	 * @param profiler
	 * @throws ej.bon.IllegalStateException
	 *             if threads or groups are already being profiled
	 */
	public static void addProfiler(ComparableProfiler profiler) throws ej.bon.IllegalStateException {
		synchronized(ThreadInfos) {
			synchronized(Groups) {
				if(!ThreadInfos.isEmpty() || !Groups.isEmpty()) {
					throw new ej.bon.IllegalStateException();
				}
				Profilers.add(profiler);
			}
		}
	}

	/**
	 * @throws ej.bon.IllegalStateException
	 *             if threads or groups are already being profiled
	 */
	public static void clearProfilers() throws ej.bon.IllegalStateException {
		synchronized(ThreadInfos) {
			synchronized(Groups) {
				if(!ThreadInfos.isEmpty() || !Groups.isEmpty()) {
					throw new ej.bon.IllegalStateException();
				}
				Profilers.clear();
			}
		}
	}

	public static void lap(String tag) {
		tag(Thread.currentThread(), tag, Snapshot.Type.LAP, null);
	}

	/**
	 * Take all the samples, before & after
	 * @param tag
	 */
	public static void enter(String tag) {
		enter(Thread.currentThread(), tag, null);
	}

	/**
	 * Take all the samples, before & after
	 * @param tag
	 * @param group
	 */
	public static void enter(String tag, Group group) {
		if(group != null) {
			synchronized(Groups) {
				Groups.add(group);
			}
		}
		enter(Thread.currentThread(), tag, group);
	}

	/**
	 * Take all the samples, before & after
	 * @param group
	 */
	public static void enter(Group group) {
		if(group != null) {
			synchronized(Groups) {
				Groups.add(group);
			}
		}
		// A null group passes a null tag.
		enter(Thread.currentThread(), group != null ? group.getName() : null, group);
	}

	/**
	 * Takes the EXIT samples matching the ENTER tag with the same name.
	 * @param tag
	 */
	public static void exit(String tag) {
		exit(Thread.currentThread(), tag);
	}

	/**
	 * Takes the EXIT samples matching the ENTER tag with the same group.
	 * @param group
	 */
	public static void exit(Group group) {
		// A null group looks up the EXIT with a null tag.
		exit(Thread.currentThread(), group == null ? null : group.getName());
	}

	/**
	 * Takes the EXIT samples matching the ENTER tag with the same name.
	 * @param tag
	 * @param group
	 */
	public static void exit(String tag, Group group) {
		exit(Thread.currentThread(), tag);
	}

	public static void print() {
		StringBuilder out = new StringBuilder(Strings.LINE_BREAK);
		synchronized(ThreadInfos) {
			for(ThreadInfo threadInfo : ThreadInfos.values()) {
				out.append(threadInfo.toString() + Strings.LINE_BREAK);
			}
		}
		if(!Groups.isEmpty()) {
			out.append(Strings.GROUPS + Strings.LINE_BREAK);
			synchronized(Groups) {
				for(Group group : Groups) {
					out.append(group.toString() + Strings.LINE_BREAK);
				}
			}
		}
		Logger.getLogger(SampleProfiler.class.getSimpleName()).log(LoggerLevel, out.toString());
	}

	public static void clear() {
		// Drops the heap allowance added for ThreadInfo instances, since they are cleared below.
		HeapProfiler.OFFSET = 0;
		synchronized(ThreadInfos) {
			ThreadInfos.clear();
		}
		synchronized(Groups) {
			for(Group group : Groups) {
				group.clear();
			}
			Groups.clear();
		}
	}

	private static void tag(Thread thread, String tag, Snapshot.Type type, Group group) {
		ThreadInfo threadInfo = getThreadInfo(thread);
		threadInfo.snapshot(tag, type, group);
	}

	/**
	 * Gets the thread info of the given thread, creating it on first use.
	 * @param thread
	 * @return the thread info
	 */
	private static ThreadInfo getThreadInfo(Thread thread) {
		ThreadInfo threadInfo;
		synchronized(ThreadInfos) {
			threadInfo = ThreadInfos.get(thread);
		}
		if(threadInfo == null) {
			threadInfo = new ThreadInfo(Profilers, thread);
			// Adds the estimated ThreadInfo size to the heap allowance, so the profiler's own
			// bookkeeping is excluded from heap figures.
			HeapProfiler.OFFSET += THREAD_INFO_SIZE;
			synchronized(ThreadInfos) {
				ThreadInfos.put(thread, threadInfo);
			}
		}
		return threadInfo;
	}

	/**
	 * @param thread
	 * @param tag
	 * @param group 
	 */
	private static void enter(Thread thread, String tag, Group group) {
		ThreadInfo threadInfo = getThreadInfo(thread);
		// The level is raised before the ENTER snapshot, and exit() takes its snapshot before
		// lowering it. An ENTER/EXIT pair is therefore recorded at the same level.
		threadInfo.increaseStackLevel();
		tag(thread, tag, Snapshot.Type.ENTER, group);
	}

	/**
	 * @param thread
	 * @param tag
	 */
	private static void exit(Thread thread, String tag) {
		tag(thread, tag, Snapshot.Type.EXIT, null);
		ThreadInfo threadInfo = getThreadInfo(thread);
		threadInfo.decreaseStackLevel();
	}

}
