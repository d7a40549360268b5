package app.quarafen.photoview.log;

/**
 * A class to manage {@link Logger} instances.
 */
public final class LogManager {

    /**
     * Starts as LoggerDefault, so getLogger returns null only after setLogger(null).
     */
    private static Logger logger = new LoggerDefault();

    /**
     * Sets the {@link Logger} implementation to be used by this library.
     */
    public static void setLogger( Logger logger ) {
        LogManager.logger = logger;
    }

    public static Logger getLogger() {
        return logger;
    }

}
