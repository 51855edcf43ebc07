/*
 * Checks SampleProfiler's static section tracking through the report that print logs to the
 * "SampleProfiler" logger, read back by report() as the last message. Tests set a KnownProfiler's
 * value between calls, so each printed cost is a known difference. tearDown detaches the recorder
 * and clears sections and profilers, because SampleProfiler's state is static and shared by all
 * tests.
 */
package com.bravetor.profiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bravetor.profiling.internal.snapshot.ProfilerSnapshots;
import com.bravetor.profiling.internal.snapshot.Snapshot;
import com.bravetor.profiling.profiler.HeapProfiler;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Tests SampleProfiler through its report, as logged.
 */
public class SampleProfilerTest {

	private final KnownProfiler profiler = new KnownProfiler();
	private final LogRecorder log = new LogRecorder("SampleProfiler");

	@After
	public void tearDown() {
		log.close();
		SampleProfiler.clear();
		SampleProfiler.clearProfilers();
	}

	private String report() {
		SampleProfiler.print();
		return log.last();
	}

	@Test
	public void profilersAreRefusedWhileAThreadIsTracked() {
		SampleProfiler.addProfiler(profiler);
		SampleProfiler.enter("a");
		assertThrows(ej.bon.IllegalStateException.class, () -> SampleProfiler.addProfiler(profiler));
		assertThrows(ej.bon.IllegalStateException.class, () -> SampleProfiler.addProfilers(List.of(profiler)));
		assertThrows(ej.bon.IllegalStateException.class, () -> SampleProfiler.clearProfilers());
		SampleProfiler.clear();
		SampleProfiler.addProfilers(List.of(profiler));
		SampleProfiler.enter("b");
		// clear keeps profilers, so the same profiler is now registered twice and the report holds
		// two " - Known:" sections.
		assertEquals(2, report().split(" - Known:").length - 1);
	}

	@Test
	public void sectionsAndLapsPrintAsATree() {
		SampleProfiler.addProfiler(profiler);
		SampleProfiler.enter("a");
		profiler.value = 1;
		SampleProfiler.exit("a");
		SampleProfiler.enter("b");
		profiler.value = 3;
		SampleProfiler.lap("first");
		profiler.value = 6;
		SampleProfiler.lap("second");
		profiler.value = 10;
		SampleProfiler.exit("b");
		SampleProfiler.enter("c");
		profiler.value = 11;
		SampleProfiler.enter("d");
		profiler.value = 15;
		SampleProfiler.exit("d");
		profiler.value = 20;
		SampleProfiler.exit("c");
		// Costs are end minus start: a 1-0, b 10-1, first lap 3-1, second lap 6-3 from the
		// previous lap, c 20-10, d 15-11; laps print as +--, last siblings as \--, and d is nested
		// under c.
		assertEquals("\n" + Thread.currentThread().getName() + ":\n - Known:\n"
				+ "   \t|--a\t1u\n"
				+ "   \t|--b\t9u\n"
				+ "   \t+--first\t2u\n"
				+ "   \t+--second\t3u\n"
				+ "   \t\\--c\t10u\n"
				+ "   \t   \t\\--d\t4u\n\n", report());
	}

	@Test
	public void groupsCountEachEntryOnceAndSwapWhenBiggerIsPrinted() {
		SampleProfiler.addProfiler(profiler);
		Group group = new Group("g");
		SampleProfiler.enter(group);
		profiler.value = 4;
		SampleProfiler.exit(group);
		SampleProfiler.enter(group);
		profiler.value = 14;
		SampleProfiler.exit(group);
		// The entries cost 4-0=4 and 14-4=10, giving count=2 and avg 7; with bigger set, min and
		// max swap.
		assertTrue(report().endsWith("Groups:\n\tg:\n\t - Known:\tcount=2, min=4u, max=10u, avg=7u\n\n"));
		profiler.bigger = true;
		assertTrue(report().endsWith("Groups:\n\tg:\n\t - Known:\tcount=2, min=10u, max=4u, avg=7u\n\n"));
		// An entry closed by a second enter at its level counts in its group, as after an exit.
		Group closed = new Group("h");
		// Snapshots are built directly: h is closed by a second ENTER at level 1, and its count is
		// checked after toString runs.
		ProfilerSnapshots snapshots = new ProfilerSnapshots(profiler);
		snapshots.snapshot(1, "h", Snapshot.Type.ENTER, closed);
		snapshots.snapshot(1, "next", Snapshot.Type.ENTER, null);
		snapshots.toString();
		assertTrue(closed.toString().contains("count=1,"));
	}

	@Test
	public void clearEmptiesTheReport() {
		SampleProfiler.addProfiler(profiler);
		SampleProfiler.enter(new Group("g"));
		SampleProfiler.exit("g");
		SampleProfiler.clear();
		// After clear the report is a lone newline, with no thread block and no Groups section.
		assertEquals("\n", report());
	}

	@Test
	public void unclosedAndMismatchedSections() {
		SampleProfiler.addProfiler(profiler);
		SampleProfiler.enter("open");
		SampleProfiler.enter("a");
		// The exit tag b does not match the open a, so a is reported as mismatched and c does not
		// appear.
		SampleProfiler.exit("b");
		SampleProfiler.enter("c");
		SampleProfiler.exit("c");
		String report = report();
		assertTrue(report.contains("\\--open\tnot exited\n"));
		assertTrue(report.contains("\\--a\t /!\\ Enter tag (a) != Exit tag (b)\n"));
		assertFalse(report.contains("c\t"));
	}

	@Test
	public void heapSectionsCountWhatTheyKeepLessTheOffset() {
		// 1 << 22 bytes, kept as 1024 arrays of 4096 bytes.
		int size = 1 << 22;
		SampleProfiler.addProfiler(new HeapProfiler());
		SampleProfiler.enter("kept");
		byte[][] kept = new byte[size >> 12][1 << 12];
		SampleProfiler.exit("kept");
		SampleProfiler.enter("own");
		// Raising OFFSET inside "own" lowers the heap read at its exit by size, so its cost is
		// about -size.
		HeapProfiler.OFFSET += size;
		SampleProfiler.exit("own");
		String report = report();
		// Other threads allocate too, so the heap figures are compared within a tenth.
		assertEquals(size, heap(report, "kept"), size / 10);
		assertEquals(-size, heap(report, "own"), size / 10);
	}

	private static long heap(String report, String tag) {
		// Skips "--", the tag and the tab (tag length + 3) to reach the number before " bytes".
		int start = report.indexOf("--" + tag + "\t") + tag.length() + 3;
		return Long.parseLong(report.substring(start, report.indexOf(" bytes", start)));
	}
}
