/*
 * Keeps named timers in a static map and prints their totals as a text table. start creates a
 * timer on first use and pushes a start point, and stop closes it. showResults sorts the timers by
 * descending total time and sizes each column to its widest cell. init drops every timer collected
 * so far.
 */
package tools.profiler;

import java.util.HashMap;
import java.util.TreeSet;

import tools.math.MathTools;

/**
 * Perforamnce profiler class for execution time and memory requirement
 *
 */
public class Profiler {

    /**
     * Bytes per megabyte, used to turn memory deltas into MB.
     */
    protected static final double MEGABYTE = 1024 * 1024;
    private static HashMap<String, ProfilerItem> items = new HashMap<String, ProfilerItem>();

    /**
     * Initialize (reset) the profiler internal structure
     */
    public static void init() {
        items = new HashMap<String, ProfilerItem>();
    }

    /**
     * Start profining a new timer
     *
     * @param name the timer's name
     */
    public static void start(String name) {
        if (items != null) {
            ProfilerItem pi = items.get(name);
            // Timers are created lazily, so a name needs no registration; a repeated start on the
            // same name adds to its call count.
            if (pi == null) {
                pi = new ProfilerItem(name);
                items.put(name, pi);
            }
            pi.start();
        }
    }

    /**
     * Stop profining a new timer, must call Profiler::start before
     *
     * @param name the timer's name
     */
    public static void stop(String name) {
        if (items != null) {
            ProfilerItem pi = items.get(name);
            // A stop for a name that was never started is ignored.
            if (pi != null) {
                pi.stop();
            }
        }
    }

    /**
     * Show the profiling results, must call Profiler::start and Profiler::stop
     * before
     */
    public static void showResults() {
        if (items != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(",------------------.\n")
                    .append("| PROFILER RESULTS |\n");
            // Widths start at the header lengths (Name 4, Time 4, Calls 5, Memory 6) and grow to
            // fit the data.
            int nameL = 4;
            int timL = 4;
            int callL = 5;
            int memL = 6;
            for (ProfilerItem pi : new TreeSet<ProfilerItem>(items.values())) {
                nameL = Math.max(nameL, pi.name.length());
                // Nanoseconds become seconds; the extra 3 leaves room for the "sec" suffix, as the
                // extra 2 below does for "MB".
                timL = Math.max(timL, MathTools.format(pi.totalTime * 1e-9, 1).length() + 3);
                callL = Math.max(callL, ("" + pi.totalCalls).length());
                memL = Math.max(memL, MathTools.format(pi.totalMem / MEGABYTE, 1).length() + 2);
            }
            sb.append("|");
            // Each rule has nameL+timL+memL+callL+7 dashes, so with the base widths 4+4+5+6 it has
            // 26 dashes and, with its two corner characters, is 28 wide, the same as a row of four
            // cells with its "|" and " |" separators.
            for (int i = 1; i < nameL + timL + memL + callL + 8; i++) {
                sb.append('-');
            }
            sb.append(".\n");
            sb.append('|').append(createPaddedText("Name", nameL)).append(" |").append(createPaddedText("Time", timL)).append(" |").append(createPaddedText("Calls", callL)).append(" |").append(createPaddedText("Memory", memL)).append(" |\n");
            sb.append('|');
            for (int i = 1; i < nameL + timL + memL + callL + 8; i++) {
                sb.append('-');
            }
            sb.append('|');
            sb.append("\n");
            for (ProfilerItem pi : new TreeSet<ProfilerItem>(items.values())) {
                sb.append('|').append(createPaddedText(pi.name, nameL)).append(" |");
                sb.append(createPaddedText(MathTools.format(pi.totalTime * 1e-9, 1) + "sec", timL)).append(" |");
                sb.append(createPaddedText("" + pi.totalCalls, callL)).append(" |");
                sb.append(createPaddedText(MathTools.format(pi.totalMem / MEGABYTE, 1) + "MB", memL)).append(" |\n");
            }
            sb.append("`");
            for (int i = 1; i < nameL + timL + memL + callL + 8; i++) {
                sb.append('-');
            }
            sb.append("'");
            // This is current heap use, not a sum over the timers.
            sb.append("\n").append("Total memory used:").append(MathTools.format(usedMemory() / MEGABYTE, 1)).append("MB");
            System.out.print(sb);
        } else {
            System.out.print("The Profiler has not been initialized, no results generated.");
        }
    }

    private static String createPaddedText(String s, int length) {
        StringBuilder sb = new StringBuilder();
        sb.append(s);
        // Pads with spaces up to the given width; a longer string is returned unchanged rather
        // than cut.
        for (int i = 0; i < length - s.length(); i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    protected static long usedMemory() {
        // Heap bytes the JVM has reserved minus those still free, that is, bytes currently in use.
        return Runtime.getRuntime().totalMemory()
                - Runtime.getRuntime().freeMemory();
    }
}
