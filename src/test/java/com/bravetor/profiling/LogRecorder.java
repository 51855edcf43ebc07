/*
 * Keeps the message of each record logged to one named java.util.logging logger; the constructor
 * attaches the handler and close detaches it.
 */
package com.bravetor.profiling;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Test handler that keeps the messages logged to one logger until it is closed.
 */
public class LogRecorder extends Handler {

	/**
	 * Copy-on-write, since timer threads publish while the test thread reads and clears.
	 */
	final List<String> messages = new CopyOnWriteArrayList<String>();
	private final Logger logger;

	LogRecorder(String name) {
		logger = Logger.getLogger(name);
		logger.addHandler(this);
	}

	String last() {
		return messages.get(messages.size() - 1);
	}

	@Override
	public void publish(LogRecord record) {
		messages.add(record.getMessage());
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
		logger.removeHandler(this);
	}
}
