/*
 * Stand-in for the MicroEJ ej.bon.Timer, which Maven Central does not serve: a java.util.Timer
 * whose thread is a daemon, so it never keeps the JVM alive.
 */
package ej.bon;

public class Timer extends java.util.Timer {

	public Timer() {
		super(true);
	}
}
