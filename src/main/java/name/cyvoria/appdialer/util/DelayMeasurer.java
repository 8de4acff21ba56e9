package name.cyvoria.appdialer.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures and logs delays during operations
 */
public class DelayMeasurer {

    /**
     * Both maps are keyed by operation name: the start time, and the time of the last checkpoint
     * log.
     */
    private static Map startTimes = new HashMap();
    private static Map lastTimes = new HashMap();

    public static void start(String s) {
        startTimes.put(s, System.currentTimeMillis());
    }

    /**
     * Logs the total, then forgets the name so a later start begins fresh.
     */
    public static void stop(String s) {
        logDelayDetails(s, null);
        startTimes.remove(s);
        lastTimes.remove(s);
    }

    public static void logDelay(String s, String s2) {
        logDelayDetails(s, s2);
    }

    private static void logDelayDetails(String s, String s2) {
        long delay = elapsedMillis(s) / 1L; // unit divisor: milliseconds
        // Nothing is logged for a name that was never started.
        if (delay != -1L) {
            final StringBuilder sb = new StringBuilder(s);
            sb.append(" ").append(delay).append("ms");
            if (s2 != null) {
                long curTime = System.currentTimeMillis();
                Long lastTime = (Long) lastTimes.get(s);
                lastTimes.put(s, curTime);
                // Time since this name's previous checkpoint; the first checkpoint reports 0.
                long delta = lastTime != null ? curTime - lastTime : 0;
                delta /= 1L; // unit divisor: milliseconds
                sb.append(": ").append(s2).append(": ").append(delta);
            }
            Log.debug(sb.toString());
        }
    }

    /**
     * Returns -1 when the name was never started or has been stopped.
     */
    public static long elapsedMillis(String s) {
        Long startTime = (Long) startTimes.get(s);
        if (startTime == null) {
            return -1;
        }
        return System.currentTimeMillis() - startTime;
    }
}
