package logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;

import wrapper.PatchDislocation;

/**
 * Levels (from highest to lowest): SEVERE WARNING INFO CONFIG FINE FINER FINEST
 */
public class Logging {

    private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(PatchDislocation.class.getName());

    /**
     * this should be called only once at the start of the application
     */
    public static void setLogHandler(java.util.logging.Level level) {
        // Any console handler already on the parent is replaced, so each message is printed once.
        Handler consoleHandler = new ConsoleHandler();

        consoleHandler.setLevel(level);
        for (Handler handler : logger.getParent().getHandlers()) {
            if (handler instanceof ConsoleHandler) {
                logger.getParent().removeHandler(handler);
            }
        }
        logger.getParent().addHandler(consoleHandler);
        // Setting the parent's level affects every logger that inherits from it.
        logger.getParent().setLevel(level);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        setLogHandler(java.util.logging.Level.FINE);
        logger.fine("fine");
        logger.finer("finer");
        logger.finest("finest");
    }
}
