/*
 * Logging facade that tags every message AppDialer and prefixes it with the calling class, method
 * and line, taken from the current stack trace. Only debug output can be switched off, through
 * disable; warn, error and logError ignore that switch.
 */
package name.cyvoria.appdialer.util;

import android.text.TextUtils;

public final class Log {

    private static boolean enabled = true;

    public static void disable() {
        enabled = false;
    }

    public static void debug(String msg) {
        if (enabled) android.util.Log.d("AppDialer", getCallerPrefix() + msg);
    }

    public static void warn(String msg) {
        android.util.Log.w("AppDialer", getCallerPrefix() + msg);
    }

    public static void error(String msg) {
        android.util.Log.e("AppDialer", getCallerPrefix() + msg);
    }

    public static void logError(String msg, Throwable e) {
        android.util.Log.e("AppDialer", getCallerPrefix() + msg, e);
    }

    /**
     * Skips frames up to and including the first run of Log frames, where the prefix match also
     * covers nested classes, then formats the next frame. A call from setIconPack, for example,
     * gives [IconPackHelper:setIconPack:N]: with N its line. Frames whose class cannot be loaded
     * are passed over; if no frame fits, the prefix is []: .
     */
    private static String getCallerPrefix() {
        String logClassName = Log.class.getName();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        boolean logClassMet = false;
        for (int i = 0; i < stackTrace.length; i++) {
            StackTraceElement ste = stackTrace[i];
            try {
                if (!logClassMet) {
                    if (ste.getClassName().startsWith(logClassName)) {
                        logClassMet = true;
                    }
                    continue;
                }
                if (ste.getClassName().startsWith(logClassName)) {
                    continue;
                }
                Class<?> clazz = Class.forName(ste.getClassName());
                String simpleClassName = getOuterSimpleName(clazz);
                return "[" + simpleClassName + ":" + ste.getMethodName() + ":" + ste.getLineNumber() + "]: ";
            } catch (ClassNotFoundException ignored) {
            }
        }
        return "[]: ";
    }

    /**
     * Anonymous classes have an empty simple name, so the walk climbs to the enclosing class; a
     * listener declared inside IconPackHelper is reported as IconPackHelper.
     */
    private static String getOuterSimpleName(Class clazz) {
        while (clazz != null) {
            if (!TextUtils.isEmpty(clazz.getSimpleName())) {
                return clazz.getSimpleName();
            }
            clazz = clazz.getEnclosingClass();
        }
        return "";
    }
}
