// Example of the profiling library: a SampleProfiler report, then an AutomaticProfiler run.
// Run after the build with the command in README.md.

import com.bravetor.profiling.AutomaticProfiler;
import com.bravetor.profiling.Group;
import com.bravetor.profiling.SampleProfiler;
import com.bravetor.profiling.profiler.HeapProfiler;

public class ProfilingExample {

	public static void main(String[] args) throws InterruptedException {
		// Profilers must be added before the first enter; the tests show that adding one while a
		// thread is tracked throws.
		SampleProfiler.addProfiler(new HeapProfiler());
		Group buffers = new Group("buffers");
		SampleProfiler.enter("main");
		// kept holds every buffer, so HeapProfiler's samples, each taken after System.gc, still
		// count them.
		byte[][] kept = new byte[4][];
		for(int i = 0; i < 3; i++) {
			SampleProfiler.enter(buffers);
			kept[i] = new byte[(i + 1) * 10000];
			SampleProfiler.exit(buffers);
		}
		SampleProfiler.lap("buffers made");
		kept[3] = new byte[50000];
		SampleProfiler.lap("more made");
		SampleProfiler.exit("main");
		SampleProfiler.print();
		// clear comes first because clearProfilers is refused while a thread is still tracked.
		SampleProfiler.clear();
		SampleProfiler.clearProfilers();

		AutomaticProfiler automatic = new AutomaticProfiler(new HeapProfiler());
		automatic.watchIntervalRange(true);
		automatic.watchOverallRange(true);
		automatic.setRates(500, 100);
		automatic.start();
		// The sleep gives the automatic profiler time to sample and log before stop.
		Thread.sleep(1700);
		automatic.stop();
	}
}
