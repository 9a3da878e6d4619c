package logging;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;

/*
 * The sole function of this class is to hide the Log4J
 * implementation for the rest of the application.
 */
public class Logger {

    // fully qualified name of this wrapper class, passed on to log4j
    String fqcn = "logging.Logger";
    // Instance management

    private static Map instances = new Hashtable();
    // log4j category

    private Category cat = null;

    // Private constructor
    private Logger() {
    }

    private Logger(Category cat) {
        this.cat = cat;
    }

    /**
     * 
     *  PURPOSE: Returns the Logger instance for <code>name</code>.
     */
    public static Logger getLogger(String name) {
        // One wrapper is kept per log4j category, so repeated names return the same instance.
        Category c = Category.getInstance(name);

        // Check for existing instance
        Logger l = (Logger) instances.get(c);
        if (l != null) {
            return l;// return existing Logger instance for name.
        }// Create new Logger
        l = new Logger(c);

        // Add it to map
        instances.put(c, l);


// ----- configure the log4j logging package --- 
        URL confUrl = null;
        // In local mode the config is read from log4j.cfg in the working directory. Otherwise it
        // comes from the classpath.
        if (M3rkLogger.getLocal()) {    
            try {
                confUrl = new URL("file", "", "log4j.cfg");
                File f = new File(confUrl.getFile());
                if (!f.exists()) {
                    // With no config found, log4j keeps whatever configuration it already has.
                    confUrl = null; // set to null to be on the safe side 
                }
            } catch (MalformedURLException mfe) {
                System.out.println("Malformed url: " + mfe.toString());
            }
        } else {
            confUrl = Thread.currentThread().getContextClassLoader().getResource("./log4j.cfg");
        }

        try {
             // This reconfiguration runs each time a logger for a new name is created, and never
             // for a cached one.
             if (confUrl != null) {
                 PropertyConfigurator.configure(confUrl);
             }
        } catch (java.lang.NullPointerException e) {
        }

// ----- end Log4J configuration ---

        return l;
    }

    /**
     * 
     *  PURPOSE: logs a message <code>message</code> with log level <code>level</code>.
     */
    public void log(Level level, String message) {

        // A null or unmapped level falls back to DEBUG.
        Priority p = level == Level.DEBUG ? Priority.DEBUG : level == Level.INFO ? Priority.INFO : level == Level.WARN ? Priority.WARN : level == Level.ERROR ? Priority.ERROR : level == Level.FATAL ? Priority.FATAL : null;
        if (p == null) {
            p = Priority.DEBUG;
        }
        // Passing this wrapper's class name lets log4j report the caller's location instead of
        // this class.
        cat.log(fqcn, p, message, null);
    }

    /**
     * 
     *  PURPOSE: Check if debug mode set (ie, log level).
     */
    public boolean isDebugEnabled() {
        if (cat.isDebugEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * 
     *  PURPOSE: logs a message <code>message</code> with log level DEBUG.
     */
    public void debug(String message) {
        log(Level.DEBUG, message);
    }

    /**
     * 
     *  PURPOSE: Check if info mode set (ie, log level).
     */
    public boolean isInfoEnabled() {
        if (cat.isInfoEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * 
     *  PURPOSE: logs a message <code>message</code> with log level INFO.
     */
    public void info(String message) {
        log(Level.INFO, message);
    }

    /**
     * 
     *  PURPOSE: logs a message <code>message</code> with log level WARN.
     */
    public void warn(String message) {
        log(Level.WARN, message);
    }

    /**
     * 
     *  PURPOSE: logs a message <code>message</code> with log level ERROR.
     */
    public void error(String message) {
        log(Level.ERROR, message);
    }

    /**
     *  PURPOSE: logs a message <code>message</code> with log level FATAL and exits.
     */
    public void fatal(String message) {
        log(Level.FATAL, message);
        // This exits with a non-zero status after a fatal message.
        System.exit(1); 
    }
}
