/*
 * Pairs a start snapshot with an optional end snapshot and renders one report line: the tag, a
 * tab, then one of three things. It prints the profiler's formatted difference between the two
 * samples, a mismatch note when enter and exit tags differ, or "not exited" when no end was set.
 * The type stays null until setEnd runs, so an unfinished entry is treated as a non-lap. Equality
 * and hash rest on the identity of the start snapshot.
 */
package com.bravetor.profiling.internal.snapshot;

import com.bravetor.profiling.internal.Strings;
import com.bravetor.profiling.internal.snapshot.Snapshot.Type;
import com.bravetor.profiling.profiler.ComparableProfiler;

/**
 * Print an application's tag with the elapsed time between 2 tags.
 *
 */
public class PrintableSnapshot {

	private final Snapshot start;
	private Snapshot end;
	private Type type;
	private final int level;
	
	public PrintableSnapshot(Snapshot start, int level) {
		this.start = start;
		this.level = level;
	}
	
	public Snapshot getStart() {
		return start;
	}
	
	public void setEnd(Snapshot end, Type type) {
		this.end = end;
		this.type = type;
	}
	
	/**
	 * Takes the type from the end snapshot itself, so a null end throws NullPointerException here.
	 */
	public void setEnd(Snapshot end) {
		this.end = end;
		this.type = end.getType();
	}

	public Snapshot getEnd() {
		return end;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		String endTag = end != null ? end.getTag() : null;
		String startTag = start.getTag();
		
		// For a lap, start is the preceding snapshot at that level, so the line is labeled with
		// the lap's own tag, which is the end's tag.
		String tag = getType() == Type.LAP ? endTag : startTag;
		if(tag == null) {
			tag = Strings.NO_TAG;
		}

		builder.append(tag+ Strings.TAB);
		
		ComparableProfiler profiler = start.getProfiler();

		if (end != null) {
			// Laps skip this check. The != test is only a reference shortcut, so a null end tag
			// against a non-null start tag counts as a mismatch. Two null tags fall through to the
			// measurement.
			if(getType() != Type.LAP && endTag != startTag && (endTag == null || !endTag.equals(startTag))) {
				builder.append(Strings.DIFFERENT_TAG + startTag + Strings.NOT_EQUAL + endTag + Strings.CLOSE_BRACKET);
			}else {
				// The profiler fixes the direction and meaning of the difference, and printValue
				// adds its unit.
				long diff = profiler.compare(start.getSample(), end.getSample());
				builder.append(profiler.printValue(diff));
			}
		} else {
			builder.append(Strings.NOT_EXIT);
		}
		
		return builder.toString();
	}

	public int getLevel() {
		return level;
	}
	
	public Type getType() {
		return type;
	}

	/**
	 * Each print builds its printable snapshots anew: one entry is the same whatever print built it.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof PrintableSnapshot && ((PrintableSnapshot) obj).start == start;
	}

	@Override
	public int hashCode() {
		return start.hashCode();
	}
}
