// Stand-in for the purchases library's error value (PurchasesError): a code and a message.
package unnamed;

public class PurchaseResult {
    public final ErrorCode code;
    public final String message;

    public PurchaseResult(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
