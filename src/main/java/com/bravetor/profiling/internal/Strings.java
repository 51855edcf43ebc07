/*
 * Shared text constants for the profiling reports, implicitly public static final as interface
 * fields. Many carry their own leading or trailing spaces, so callers join them with plain
 * concatenation and add no separators. PrintableSnapshot and ProfilerSnapshots assemble report
 * lines and tree prefixes from these constants.
 */
package com.bravetor.profiling.internal;

public interface Strings {

	String AVG = " avg=";
	String MAX = " max=";
	String MIN = " min=";
	String COMMA = ",";
	String LINE_BREAK = "\n";
	String TAB = "\t";
	String COLLON = ":";
	String COUNT = "count=";
	String MINUS = " - ";
	String GROUPS = "Groups:";
	String NO_TAG = "No tag";
	/**
	 * Concatenated as DIFFERENT_TAG + start + NOT_EQUAL + end + CLOSE_BRACKET, tags "a" and "b"
	 * give " /!\ Enter tag (a) != Exit tag (b)".
	 */
	String DIFFERENT_TAG = " /!\\ Enter tag (";
	String NOT_EQUAL = ") != Exit tag (";
	String NO_INFO = "No infos";
	
	String CPU = "CPU";
	String PERCENT = "%";
	String FRAMERATE = "Framerate";
	String FPS = "fps";
	String USED = "Used";
	String FREE = "Free";
	String BYTE = " bytes";
	String ACTIVE_THREADS = "Active threads";
	String VM_DUMP = "============ VM Dump ============";
	String TIME = "Time";
	String MS = " ms";
	String NS = " ns";
	String S = " s";
	
	String DRAW_LINE = "---------------------------------";
	String DRAW_LINE_2 = "=================================";

	String JAVA_THREAD = "Java Thread[";
	String CLOSE_RECT_BRACKET = "]";
	String CLOSE_BRACKET = ")";
	String OPEN_BRACKET = "(";
	String DOT = ".";
	String AT = "at ";
	String STATE = " state=";
	String PRIO = "\" prio=";
	String NAME = "name=\"";
	String SPLIT = " / ";

	String NOT_EXIT = "not exited";

	/**
	 * ProfilerSnapshots builds tree prefixes from these: '+' marks a lap, '\' the last entry at
	 * its level, '|' a level that is still open, and LOWLIGHT_SYMBOL indents.
	 */
	char LAP_SYMBOL = '+';
	char END_LEAF_SYMBOL = '\\';
	char TREE_CARRY_ON_SYMBOL = '|';
	String HIGHLIGHT_SYMBOL = "--";
	String LOWLIGHT_SYMBOL = "  ";

	String HEAP = " heap";
	String IMMORTAL = " immortals";
	String OVERALL  = "Overall";
	String INTERVAL  = "Interval";
}
