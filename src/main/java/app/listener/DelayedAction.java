package app.listener;

/**
 * An action run later on the main thread (see Utility.runDelayed)
 */
public interface DelayedAction {
    void run();
}
