package support;

/**
 * @brief Kind of update that the update server's answer names (its "type").
 */
public enum UpdateType {
    DEFAULT
}
