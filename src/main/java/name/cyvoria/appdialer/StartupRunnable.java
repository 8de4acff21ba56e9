package name.cyvoria.appdialer;

import name.cyvoria.appdialer.notifications.NotificationService;

/**
 * Posted when the dialer starts: refreshes the quick-launch notification.
 */
class StartupRunnable implements Runnable {
    private final AppDialer activity;

    StartupRunnable(AppDialer activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        NotificationService.startRefresh(activity);
    }
}
