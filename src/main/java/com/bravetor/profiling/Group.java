/*
 * Named collection of start/end snapshot pairs. Its toString() reports, per profiler, how many
 * pairs were recorded and the min, max and average of that profiler's comparison of each pair's
 * start and end samples. add(), clear() and the aggregation step in toString() all lock the
 * snapshot set, so pairs can be added from several threads. The statistics are recomputed on every
 * toString() call rather than stored.
 */
package com.bravetor.profiling;

import com.bravetor.profiling.internal.Strings;
import com.bravetor.profiling.internal.snapshot.PrintableSnapshot;
import com.bravetor.profiling.internal.snapshot.Snapshot;
import com.bravetor.profiling.profiler.ComparableProfiler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Group {

	private final String name;
	/**
	 * A set, so adding a pair that is already present has no effect.
	 */
	private final Set<PrintableSnapshot> snapshots;

	public Group(String name) {
		this.name = name;
		this.snapshots = new HashSet<PrintableSnapshot>();
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// Keyed by the profiler of each pair's start snapshot; pairs with equal profilers share
		// one Statitics.
		Map<ComparableProfiler, Statitics> samplers = new HashMap<ComparableProfiler, Statitics>();
		synchronized(snapshots) {
			for(PrintableSnapshot printableSnapshot : snapshots) {
				Snapshot snapshot = printableSnapshot.getStart();
				ComparableProfiler profiler = snapshot.getProfiler();
				Statitics value = samplers.get(profiler);
				if(value == null) {
					value = new Statitics();
					samplers.put(profiler, value);
				}
				// Each pair contributes the profiler's compare() of its start sample against its
				// end sample.
				value.add(profiler.compare(snapshot.getSample(), printableSnapshot.getEnd().getSample()));
			}
		}

		// Formatting runs outside the lock, on the map built above; an empty group prints only its
		// name line.
		StringBuilder out = new StringBuilder(Strings.TAB + this.getName() + Strings.COLLON + Strings.LINE_BREAK);
		for(Map.Entry<ComparableProfiler, Statitics> entry : samplers.entrySet()) {
			ComparableProfiler sampler = entry.getKey();
			Statitics value = entry.getValue();

			long min = value.getMin();
			long max = value.getMax();
			// When isBiggerPrinted returns true for this pair, min and max are swapped before they
			// are labelled.
			if(sampler.isBiggerPrinted(min, max)) {
				long tmp = min;
				min = max;
				max = tmp;
			}
			out.append(Strings.TAB);
			out.append(Strings.MINUS);
			out.append(sampler.getName());
			out.append(Strings.COLLON);
			out.append(Strings.TAB);
			out.append(Strings.COUNT);
			out.append(value.getCount());
			out.append(Strings.COMMA);
			out.append(Strings.MIN);
			out.append(sampler.printValue(min));
			out.append(Strings.COMMA);
			out.append(Strings.MAX);
			out.append(sampler.printValue(max));
			out.append(Strings.COMMA);
			out.append(Strings.AVG);
			out.append(sampler.printValue(value.getAverage()));
			out.append(Strings.LINE_BREAK);
		}
		return out.toString();
	}

	public void add(PrintableSnapshot printableSnapshot) {
		synchronized(snapshots) {
			snapshots.add(printableSnapshot);
		}
	}

	public void clear() {
		synchronized(snapshots) {
			snapshots.clear();
		}
	}

	/**
	 * Running count, sum, min and max of long values. An entry is created only just before its
	 * first add(), so getAverage() never divides by zero here.
	 */
	private static class Statitics {
		private int count;
		private long sum;
		private long max;
		private long min;

		public void add(long value) {
			// The first value seeds min and max so the zero defaults never win.
			if(count == 0) {
				max = value;
				min = value;
			}
			max = Math.max(value, max);
			min = Math.min(value, min);
			count++;
			sum += value;
		}

		public long getAverage() {
			// Integer division truncates: a sum of 7 over 2 values gives 3.
			return sum / count;
		}

		public int getCount() {
			return count;
		}

		public long getMin() {
			return min;
		}

		public long getMax() {
			return max;
		}
	}

}
