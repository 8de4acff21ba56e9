/*
 * Keeps named stopwatches in static maps. start records a start time. logDelay logs the total
 * elapsed time plus the time since the previous checkpoint. stop logs the total and forgets the
 * name.
 */
package name.cyvoria.appdialer.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures and logs delays during operations
 */
public class DelayMeasurer {

    private static Map startTimes = new HashMap();
    private static Map lastTimes = new HashMap();

    public static void start(String name) {
        startTimes.put(name, System.currentTimeMillis());
    }

    public static void stop(String name) {
        logDelayDetails(name, null);
        startTimes.remove(name);
        lastTimes.remove(name);
    }

    public static void logDelay(String name, String checkpoint) {
        logDelayDetails(name, checkpoint);
    }

    private static void logDelayDetails(String name, String checkpoint) {
        // -1 means the name was never started, and then nothing is logged.
        long delay = elapsedMillis(name) / 1L; // unit divisor: milliseconds
        if (delay != -1L) {
            final StringBuilder sb = new StringBuilder(name);
            sb.append(" ").append(delay).append("ms");
            if (checkpoint != null) {
                long curTime = System.currentTimeMillis();
                Long lastTime = (Long) lastTimes.get(name);
                lastTimes.put(name, curTime);
                // The first checkpoint reports 0. For example, with a start at 1000 and
                // checkpoints at 1300 and 1500, the logs read "n 300ms: a: 0" and then "n 500ms:
                // b: 200".
                long delta = lastTime != null ? curTime - lastTime : 0;
                delta /= 1L; // unit divisor: milliseconds
                sb.append(": ").append(checkpoint).append(": ").append(delta);
            }
            Log.debug(sb.toString());
        }
    }

    /**
     * Returns -1 for an unknown name, and otherwise the milliseconds since start.
     */
    public static long elapsedMillis(String name) {
        Long startTime = (Long) startTimes.get(name);
        if (startTime == null) {
            return -1;
        }
        return System.currentTimeMillis() - startTime;
    }
}
