package support;

/**
 * @brief How UpdateActivity works with UpdateService; its starter puts the name() into the mode
 * extra. i (the default): the activity only binds. j: on connect it registers with message 7,
 * which starts the check.
 */
public enum UpdateMode {
    i,
    j
}
