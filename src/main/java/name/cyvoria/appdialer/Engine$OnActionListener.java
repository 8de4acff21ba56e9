package name.cyvoria.appdialer;

/**
 * Told on the thread that created the Engine when a start or a restart has finished.
 */
public interface Engine$OnActionListener {
    void onEngineStarted();

    void onEngineRestarted();
}
