package logging;

/**
 * Tells Logger where its log4j configuration lives: local means ./log4j.cfg in the working
 * directory, otherwise log4j.cfg on the class path.
 */
public class M3rkLogger {

    public static boolean getLocal() {
        return true;
    }
}
