package name.cyvoria.appdialer;

/**
 * Run after a launch: clears the search and shows the refreshed recents for the next visit.
 */
class RelaunchRunnable implements Runnable {
    private final AppDialer activity;

    RelaunchRunnable(AppDialer activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshLaunchIcons();
    }
}
