/*
 * Two process-wide switches, both off until other code sets them.
 */
package app.client.core;

public class AppFlags {
    public static boolean debug = false;
    public static boolean crashReportingEnabled = false;
}
