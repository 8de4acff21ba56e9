package name.cyvoria.appdialer.util;

import android.os.Handler;

import com.crashlytics.android.Crashlytics;

/**
 * Runs a task and, when it returns, sends the event to the handler. A failure is only logged.
 */
public class CrashableTask implements Runnable {
    private final Handler handler;
    private final Runnable task;
    private final int event;

    public CrashableTask(Handler handler, Runnable task, int event) {
        this.handler = handler;
        this.task = task;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            task.run();
            handler.sendEmptyMessage(event);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
