package dispatch;

/**
 * Called by a receiver thread on each turn of its loop while the provider is suspended.
 */
public interface ReceiverCallback {
    void onSuspended();
}
