package com.bravetor.profiling.internal.snapshot;

import com.bravetor.profiling.Group;
import com.bravetor.profiling.internal.Strings;
import com.bravetor.profiling.internal.snapshot.Snapshot.Type;
import com.bravetor.profiling.profiler.ComparableProfiler;
import com.bravetor.profiling.profiler.HeapProfiler;

import ej.basictool.ArrayTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A profiler's set of snapshots runned by a thread
 *
 */
public class ProfilerSnapshots {

	private final ComparableProfiler profiler;
	private Snapshot[] snapshots;
	
	private static long SNAPSHOT_SIZE;
	
	static {
		Runtime runtime = Runtime.getRuntime();
		// Measures the heap cost of growing a Snapshot array by one element.
		Snapshot[] snapshots = new Snapshot[0];
		
		HeapProfiler heapProfiler = new HeapProfiler();
		
		// The first add happens before the measurement, so its one-time costs stay out of the
		// difference.
		snapshots = ArrayTools.add(snapshots, new Snapshot(1, null, null, null, heapProfiler));
		
		// Collecting before each free-memory read keeps garbage, such as the replaced array, out
		// of the difference. For example, 10000 free before and 9940 after gives 60.
		System.gc();
		
		long memory = runtime.freeMemory();
		
		snapshots = ArrayTools.add(snapshots, new Snapshot(0, null, null, null, heapProfiler));
		
		System.gc();
		
		SNAPSHOT_SIZE = memory - runtime.freeMemory();
		
	}
	
	/**
	 * @param profiler the {@link ComparableProfiler}
	 */
	public ProfilerSnapshots(ComparableProfiler profiler) {
		this.profiler = profiler;
		this.snapshots = new Snapshot[0];
	}

	/**
	 * Add a {@link Snapshot} of the {@link ProfilerSnapshots#profiler}
	 * @param level the {@link Thread}'s stack depth level
	 * @param tag the associated tag
	 * @param group the specified {@link Group}
	 */
	public void snapshot(int level, String tag, Snapshot.Type type, Group group) {
		
		// The offset is raised before the new Snapshot samples the profiler, once per recorded
		// snapshot.
		HeapProfiler.OFFSET += SNAPSHOT_SIZE;
		
		snapshots = ArrayTools.add(snapshots, new Snapshot(level, tag, type, group, profiler));
	}
	
	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		
		out.append(Strings.MINUS + profiler.getName() + Strings.COLLON + Strings.LINE_BREAK);
		
		if(snapshots.length > 0) {
			// Maps each nesting level to its currently open entry.
			Map<Integer, PrintablePair> levels = new HashMap<>();
				
			List<PrintableSnapshot> printable = new ArrayList<>();
			
			// Processing stops at the first enter/exit tag mismatch. Lines built up to and
			// including the mismatched entry are still printed.
			try {
				for (Snapshot snapshot : snapshots) {
					
					handleSnapshot(levels, printable, snapshot);
				}
				
			} catch (ej.bon.IllegalStateException e) {}
			
			// Levels whose subtree is still open, so their column prints '|'.
			List<Integer> openLevels = new ArrayList<>();
			for(int i = 0; i < printable.size(); i++) {
				PrintableSnapshot printableTag = printable.get(i);
				appendTree(out, printableTag, printable, i, openLevels);
				out.append(printableTag + Strings.LINE_BREAK);
			}
		}else {
			out.append(Strings.NO_INFO + Strings.LINE_BREAK);
		}

		return out.toString();
	}

	/**
	 * Append the tree prefix of a {@link PrintableSnapshot} line
	 * @param out the tree's {@link StringBuilder}
	 * @param printableTag the elapsed time between two tag
	 * @param printable the {@link PrintableSnapshot} {@link List}
	 * @param i the iterator
	 * @param carryOnLevels the levels where to print the carry on symbol
	 */
	private void appendTree(StringBuilder out, PrintableSnapshot printableTag, List<PrintableSnapshot> printable, int i, List<Integer> carryOnLevels) {
		// Example: at level 2 with open levels [0], the prefix is "|", padding, tab, then " ",
		// padding, tab, then the branch symbol. Open levels are expected in ascending order.
		int level = printableTag.getLevel();

		Iterator<Integer> iterator = carryOnLevels.iterator();
		
		Integer currentLevel = -1;
		if(iterator.hasNext()) {
			currentLevel = iterator.next();
		}
		
		for (int j = 0; j < level; j++) {
			if(currentLevel.equals(j)){
				out.append(Strings.TREE_CARRY_ON_SYMBOL);
				if(iterator.hasNext()) {
					currentLevel = iterator.next();
				}
			}else {
				out.append(' ');
			}
			out.append(Strings.LOWLIGHT_SYMBOL);
			out.append(Strings.TAB);
		}
		
		// The last line at its level closes the column. A lap gets '+' and leaves the column
		// unchanged. Any other line opens its column.
		if(isEndLeaf(printable, i, level)) {
			out.append(Strings.END_LEAF_SYMBOL);
			carryOnLevels.remove(Integer.valueOf(level));
		}else {
			if(printableTag.getType() == Type.LAP) {
				out.append(Strings.LAP_SYMBOL);
			}else {		
				if(!carryOnLevels.contains(level)) {
					carryOnLevels.add(level);
				}
				out.append(Strings.TREE_CARRY_ON_SYMBOL);
			}
		}
		out.append(Strings.HIGHLIGHT_SYMBOL);
		
	}

	/**
	 * Deeper lines are skipped. A later line at the same level means not last. A shallower line or
	 * the end of the list means last.
	 */
	private boolean isEndLeaf(List<PrintableSnapshot> printable, int i, int level) {
		boolean isLeaf = true;
		for (int j = i+1; j < printable.size(); j++) {
			int nextLevel = printable.get(j).getLevel();
			if(nextLevel == level) {
				isLeaf = false;
				break;
			}else if (nextLevel < level){
				isLeaf = true;
				break;
			}
		}
		return isLeaf;
	}

	/**
	 * Build the {@link ProfilerSnapshots}'s inner {@link PrintableSnapshot} {@link List}
	 * @param levels the {@link Thread}'s levels stack
	 * @param printable a {@link List} of {@link PrintableSnapshot}
	 * @param snapshot the {@link Snapshot} to handle
	 * @throws ej.bon.IllegalStateException when an exit tag differs from the tag of its enter snapshot
	 */
	private void handleSnapshot(Map<Integer, PrintablePair> levels, List<PrintableSnapshot> printable, Snapshot snapshot)
			throws ej.bon.IllegalStateException {
		Integer level = snapshot.getLevel();
		PrintablePair enterSnapshot = levels.get(level);

		// Any type other than ENTER or EXIT is handled as a lap.
		switch (snapshot.getType()) {
		case ENTER:
			enter(levels, printable, snapshot, level, enterSnapshot);
			break;
		case EXIT:
			exit(levels, snapshot, level, enterSnapshot);
			break;
		default:
			tag(levels, printable, snapshot, level, enterSnapshot);
			break;
		}
	}

	private void tag(Map<Integer, PrintablePair> levels, List<PrintableSnapshot> printable, Snapshot snapshot, Integer level,
			PrintablePair enterSnapshot) {

		// A lap with nothing open at its level starts a new entry instead.
		if(enterSnapshot == null) {
			enter(levels, printable, snapshot, level, enterSnapshot);
		}else {
			PrintableSnapshot last = enterSnapshot.getSecond();
			Snapshot lastTag = last.getEnd();
			// The first lap starts at the entry snapshot. Later laps start at the previous lap's
			// end.
			if(lastTag == null) {
				lastTag = last.getStart();
			}
			PrintableSnapshot printableTag = new PrintableSnapshot(lastTag, level);
			enterSnapshot.setSecond(printableTag);
			printableTag.setEnd(snapshot);
			printable.add(printableTag);
		}

	}

	private void exit(Map<Integer, PrintablePair> levels, Snapshot snapshot, Integer level, PrintablePair enterSnapshot) throws ej.bon.IllegalStateException {
		// An exit with no open entry at its level is ignored.
		if(enterSnapshot != null) {
			PrintableSnapshot printableSnapshot = enterSnapshot.getReference();
			printableSnapshot.setEnd(snapshot);

			Snapshot start = printableSnapshot.getStart();
			Group group = start.getGroup();
			if(group != null) {
				// The entry is added to its group and its level is cleared before the tag check,
				// so a mismatched exit is still recorded.
				group.add(printableSnapshot);
			}

			levels.remove(level);
			
			String endTag = snapshot.getTag();
			String startTag = start.getTag();
			if(endTag != startTag && endTag != null && !endTag.equals(startTag)) {
				throw new ej.bon.IllegalStateException();
			}
		}
	}
	
	private void enter(Map<Integer, PrintablePair> levels, List<PrintableSnapshot> printable, Snapshot snapshot, Integer level, PrintablePair enterSnapshot) {
		// A second enter at an already open level closes the previous entry with this snapshot,
		// typed as EXIT, and adds it to its group as an exit does.
		if(enterSnapshot != null) {
			PrintableSnapshot printableSnapshot = enterSnapshot.getReference();
			printableSnapshot.setEnd(snapshot, Type.EXIT);
			Group group = printableSnapshot.getStart().getGroup();
			if(group != null) {
				group.add(printableSnapshot);
			}
		}

		PrintablePair printableTag = new PrintablePair(snapshot, level);
		levels.put(level, printableTag);
		printable.add(printableTag.getReference());
	}
}
