package support;

/**
 * @brief State of UpdateService, sent to its client by name in message 4.
 * FAILED: the update server could not be read or a download failed.
 */
public enum UpdateState {
    IDLE,
    FETCHING,
    DOWNLOADING,
    FAILED
}
