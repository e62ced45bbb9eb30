package tools.profiler;

import java.util.Stack;

import tools.math.MathTools;

/**
 * This is the Profiler's virtual item for storing profiling timer
 *
 */
class ProfilerItem implements Comparable<ProfilerItem> {

    protected String name;
    protected long totalTime;
    protected long totalMem;
    protected long totalCalls;
    /**
     * Stacks allow nested start() calls on the same name. startTimes and startMems are pushed and
     * popped together, so they stay at the same depth.
     */
    protected Stack<Long> startTimes;
    protected Stack<Long> startMems;

    /**
     * A simple constructor for ProfilerItem
     *
     * @param name a name for the item
     */
    public ProfilerItem(String name) {
        this.name = name;
        totalTime = 0;
        totalMem = 0;
        totalCalls = 0;
        startTimes = new Stack<Long>();
        startMems = new Stack<Long>();
    }

    /**
     * Start the timer
     *
     */
    public void start() {
        // Every start counts as a call, nested ones included.
        totalCalls++;
        startMems.push(Profiler.usedMemory());
        startTimes.push(System.nanoTime());
    }

    /**
     * Stop the timer
     *
     */
    public void stop() {
        // A stop() without a matching start() is ignored.
        if (!startTimes.isEmpty()) {
            long tim = startTimes.pop();
            // Only the outermost pair adds time, so recursion is not counted twice. Example:
            // start, start, stop, stop gives one interval from the first start to the last stop,
            // with totalCalls=2.
            if (startTimes.isEmpty()) {
                totalTime += System.nanoTime() - tim;
            }
            long mem = startMems.pop();
            if (startMems.isEmpty()) {
                totalMem += Profiler.usedMemory() - mem;
            }
        }
    }

    /**
     * Return the string representation for the timer
     *
     * @return the string representation for the timer
     */
    @Override
    public String toString() {
        // totalMem / 1024 is long division, so the kb value is already whole before formatting.
        return name + ": " + MathTools.format(totalTime * 1e-9, 1) + " sec, " + totalCalls + " calls, " + MathTools.format(totalMem / 1024, 1) + " kb";
    }

    /**
     * Function for comparing two ProfilerItems internally, ordering by
     * descending total time
     *
     * @param pi an other item for comparing with ProfilerItem::this
     * @return -1 if this.totalTime is greater, 1 if it is smaller, 0 if equal
     */
    @Override
    public int compareTo(ProfilerItem pi) {
        // The reversed comparison sorts the slowest item first; equal times compare as 0.
        if (totalTime < pi.totalTime) {
            return 1;
        } else if (totalTime > pi.totalTime) {
            return -1;
        } else {
            return 0;
        }
    }
}
