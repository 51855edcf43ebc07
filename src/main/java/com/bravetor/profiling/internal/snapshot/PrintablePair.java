package com.bravetor.profiling.internal.snapshot;

/**
 * Used to handle laps correctly, since they have to refer to the same {@link PrintableSnapshot}
 *
 */
public class PrintablePair {

	private final PrintableSnapshot reference;
	private PrintableSnapshot second;

	/**
	 * The second pair member starts as the reference, so the first lap is measured from the entry
	 * snapshot.
	 */
	public PrintablePair(PrintableSnapshot reference) {
		this.reference = reference;
		this.second = reference;
	}

	public PrintablePair(Snapshot snapshot, Integer level) {
		this(new PrintableSnapshot(snapshot, level));
	}
	
	/**
	 * Each lap replaces the second member, so every next lap starts where the previous one ended.
	 */
	public void setSecond(PrintableSnapshot second) {
		this.second = second;
	}

	public PrintableSnapshot getSecond() {
		return second;
	}
	
	public PrintableSnapshot getReference() {
		return reference;
	}
	
}
