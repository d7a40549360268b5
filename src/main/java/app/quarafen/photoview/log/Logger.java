package app.quarafen.photoview.log;

/**
 * Log levels are:
 * <ul>
 * <li>Verbose - maximum verbosity; all log messages are exposed
 * <li>Debug - pretty verbose; informational
 * <li>Info - low verbosity; informational
 * <li>Warning - discrete failures
 * <li>Error - critical variant of {@link #w(String, String, Throwable)}
 * </ul>
 */
public interface Logger {

    /**
     * Each level has a tag-and-message form and one with a Throwable, matching the levels listed
     * above.
     */
    int v( String tag, String msg );

    int v( String tag, String msg, Throwable tr );

    int d( String tag, String msg );

    int d( String tag, String msg, Throwable tr );

    int i( String tag, String msg );

    int i( String tag, String msg, Throwable tr );

    int w( String tag, String msg );

    int w( String tag, String msg, Throwable tr );

    int e( String tag, String msg );

    int e( String tag, String msg, Throwable tr );

}
