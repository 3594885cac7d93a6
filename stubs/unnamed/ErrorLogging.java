// Stand-in for the purchases library's error log: writes an error through the current handler.
package unnamed;

public final class ErrorLogging {
    public static void log(PurchaseResult error) {
        Logs.handler.error(error.toString(), null);
    }
}
