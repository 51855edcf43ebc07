/*
 * Stand-in for the MicroEJ ej.bon.TimerTask, which Maven Central does not serve: a
 * java.util.TimerTask, scheduled by the stand-in ej.bon.Timer.
 */
package ej.bon;

public abstract class TimerTask extends java.util.TimerTask {
}
