package logging;

/**
 * Log levels of the logging wrapper, from lowest to highest; Logger maps each on the log4j
 * priority of the same name.
 */
public enum Level {
    DEBUG, INFO, WARN, ERROR, FATAL
}
