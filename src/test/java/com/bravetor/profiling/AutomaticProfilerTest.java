/*
 * Drives AutomaticProfiler with a KnownProfiler whose value each test sets, and checks the lines
 * logged to the "KnownProfiler" logger through a LogRecorder; tearDown stops the profiler and
 * detaches the recorder.
 */
package com.bravetor.profiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Tests AutomaticProfiler through its log.
 */
public class AutomaticProfilerTest {

	private final KnownProfiler profiler = new KnownProfiler();
	private final LogRecorder log = new LogRecorder("KnownProfiler");
	private final AutomaticProfiler automatic = new AutomaticProfiler(profiler);

	@After
	public void tearDown() {
		automatic.stop();
		log.close();
	}

	@Test
	public void logsIntervalAndOverallOnTheDefaultTimerUntilStopped() throws InterruptedException {
		profiler.value = 7;
		automatic.watchIntervalRange(true);
		automatic.setRates(40, 10);
		automatic.start();
		// Polls every 10 ms, for about five seconds at most, until the first timer-driven line
		// arrives.
		for(int i = 0; i < 500 && log.messages.isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals("\tInterval\tKnown\t min=7u max=7u avg=7u\n\tOverall\tKnown\t min=7u max=7u avg=7u",
				log.messages.get(0));
		automatic.stop();
		// The wait lets a run already under way finish before clearing, so the later 200 ms must
		// bring nothing.
		Thread.sleep(50);
		log.messages.clear();
		Thread.sleep(200);
		assertTrue(log.messages.isEmpty());
	}

	@Test
	public void overallAverageIsWeightedBySamplesAndBiggerIsPrintedAsMin() {
		automatic.watchIntervalRange(true);
		automatic.start();
		automatic.stop();
		automatic.print(new long[] { 10, 20 });
		automatic.print(new long[] { 0, 0, 0, 4 });
		// Overall avg is weighted by samples: (10+20+0+0+0+4)/6 = 34/6 = 5, not the mean of the
		// interval averages 15 and 1.
		assertEquals("\tInterval\tKnown\t min=0u max=4u avg=1u\n\tOverall\tKnown\t min=0u max=20u avg=5u", log.last());
		profiler.bigger = true;
		automatic.print(new long[] { 2, 8 });
		assertEquals("\tInterval\tKnown\t min=8u max=2u avg=5u\n\tOverall\tKnown\t min=20u max=0u avg=5u", log.last());
	}

	@Test
	public void refusesBadRatesAndNoProfiler() {
		assertThrows(IllegalArgumentException.class, () -> automatic.setRates(10, 0));
		assertThrows(IllegalArgumentException.class, () -> automatic.setRates(10, 20));
		assertThrows(NullPointerException.class, () -> new AutomaticProfiler(null));
	}
}
