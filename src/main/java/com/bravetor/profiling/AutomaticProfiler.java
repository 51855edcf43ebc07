/*
 * Periodically samples an InstantProfiler's current value on a timer and logs the min, max and
 * average for each print window and for the whole run. start() schedules sample() to run every
 * samplingRate. sample() fills the values buffer and hands it to print() once it is full. print()
 * swaps in a fresh buffer, folds the window into the running overall statistics and logs the
 * result. All of this shared state is created by start() and dropped by stop().
 */
package com.bravetor.profiling;

import com.bravetor.profiling.internal.Strings;
import com.bravetor.profiling.profiler.InstantProfiler;
import com.bravetor.profiling.profiler.Profiler;

import ej.bon.Timer;
import ej.bon.TimerTask;
import ej.components.dependencyinjection.ServiceLoaderFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AutomaticProfiler {

	/**
	 * With the defaults, the buffer holds 1000 / 50 = 20 samples per printed window.
	 */
	private static final int DEFAULT_SAMPLING = 50;
	private static final int DEFAULT_PRINT = 1000;

	/**
	 * Guards sampleTask so that start() and stop() do not schedule or cancel the task
	 * concurrently.
	 */
	private final Object mutex = new Object();
	private int samplingRate = DEFAULT_SAMPLING;
	private int printRate = DEFAULT_PRINT;
	private Timer timer;
	private TimerTask sampleTask;
	private long[] values;
	private int current;
	private long overallMin;
	private long overallMax;
	/**
	 * Running mean over overAllCount samples; print() updates the mean and the count together so
	 * the mean stays properly weighted.
	 */
	private long overallAvg;
	private long overAllCount;
	private final InstantProfiler profiler;
	private Level logLevel = Level.INFO;
	private boolean overall;
	private boolean interval;

	public AutomaticProfiler(InstantProfiler profiler) {
		if(profiler == null) {
			throw new NullPointerException();
		}
		this.overall = true;
		this.interval = false;
		this.profiler = profiler;
	}

	public boolean watchOverallRange() {
		return overall;
	}

	public void watchOverallRange(boolean overall) {
		this.overall = overall;
	}

	public boolean watchIntervalRange() {
		return interval;
	}

	public void watchIntervalRange(boolean interval) {
		this.interval = interval;
	}

	public void setLogLevel(Level logLevel) {
		this.logLevel = logLevel;
	}

	public int getSamplingRate() {
		return samplingRate;
	}

	public int getPrintRate() {
		return printRate;
	}

	public void setRates(int printRate, int samplingRate) {
		// Requiring samplingRate <= printRate keeps the buffer length, round(printRate /
		// samplingRate), at one or more.
		if(printRate > 0 & samplingRate > 0 && samplingRate <= printRate) {
			this.printRate = printRate;
			this.samplingRate = samplingRate;
		} else {
			throw new IllegalArgumentException();
		}
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public void start() {
		// The extreme sentinels ensure the first window's min and max replace them.
		overAllCount = 0;
		overallMin = Long.MAX_VALUE;
		overallMax = Long.MIN_VALUE;

		synchronized(mutex) {
			// A second start() while running keeps the existing task and buffer, although the
			// overall statistics above are still reset.
			if(sampleTask == null) {
				newValues();

				Timer timer = getTimer();
				sampleTask = new TimerTask() {

					@Override
					public void run() {
						// stop() sets values to null, so a run already in progress when the task
						// is cancelled can throw here; the exception is swallowed.
						try {
							sample();
						} catch(NullPointerException e) {
							// timer must be stopped!
						}

					}
				};

				// The first run happens immediately, then once every samplingRate.
				timer.schedule(sampleTask, 0, samplingRate);

			}
		}
	}

	public void stop() {
		synchronized(mutex) {
			if(sampleTask != null) {
				sampleTask.cancel();
				sampleTask = null;
				// Dropping the buffer lets the next start() allocate one sized to the rates in
				// effect at that time.
				values = null;
			}
		}
	}

	public Profiler getProfiler() {
		return profiler;
	}

	protected void print(long[] values) {
		// The field is replaced before the parameter is read: sample() passes the full buffer,
		// which this parameter still holds while sampling continues into the new one.
		newValues();
		StringBuilder out = new StringBuilder();
		Logger logger = Logger.getLogger(profiler.getClass().getSimpleName());
		// A window of a single sample is logged raw and does not feed the overall statistics.
		if(values.length > 1) {
			long min = values[0];
			long max = min;
			long average = 0;

			for(long sample : values) {
				min = Math.min(min, sample);
				max = Math.max(max, sample);
				average += sample;
			}

			overallMin = Math.min(min, overallMin);
			overallMax = Math.max(max, overallMax);
			long nextOverallCount = overAllCount + values.length;
			// Weighted merge, for example with overallAvg 10 over 20 samples and an interval sum
			// of 600 over 20 samples: (10*20 + 600) / 40 = 20.
			overallAvg = ((overallAvg * overAllCount) + average) / nextOverallCount;
			overAllCount = nextOverallCount;
			if(interval) {
				print(profiler, Strings.INTERVAL, out, min, max, average / values.length);
			}
			if(interval && overall) {
				out.append(Strings.LINE_BREAK);
			}
			if(overall) {
				print(profiler, Strings.OVERALL, out, overallMin, overallMax, overallAvg);
			}
		} else if(values.length == 1) {
			out.append(profiler.printValue(values[0]));
		}
		logger.log(logLevel, out.toString());
	}

	private void print(Profiler profiler, String type, StringBuilder out, long min, long max, long average) {
		out.append(Strings.TAB + type + Strings.TAB + profiler.getName() + Strings.TAB);
		// When isBiggerPrinted returns true for this pair, min and max are swapped before they are
		// labelled.
		if(profiler.isBiggerPrinted(min, max)) {
			long tmp = min;
			min = max;
			max = tmp;
		}
		out.append(Strings.MIN);
		out.append(profiler.printValue(min));
		out.append(Strings.MAX);
		out.append(profiler.printValue(max));
		out.append(Strings.AVG);
		out.append(profiler.printValue(average));
	}

	private void sample() {
		// The full buffer is printed on the tick after it fills, and that tick's value starts the
		// new window; with 20 slots, the first log comes on the 21st run.
		if(current >= values.length) {
			print(values);
		}
		values[current] = profiler.getCurrentValue();
		current++;
	}

	private Timer getTimer() {
		Timer timer = this.timer;
		if(timer == null) {
			// Without an explicit timer, one is looked up from the service loader each time
			// start() runs.
			timer = ServiceLoaderFactory.getServiceLoader().getService(Timer.class, Timer.class);
		}
		return timer;
	}

	private void newValues() {
		// Rounds to the nearest integer: printRate 1000 and samplingRate 300 give 3.33, so the
		// buffer has 3 slots.
		values = new long[Math.round(((float)printRate) / samplingRate)];
		current = 0;
	}

}
