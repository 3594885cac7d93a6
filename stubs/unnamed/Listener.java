// Stand-in for the purchases library's app-facing success/error listener.
package unnamed;

public interface Listener {
    void onSuccess(Object result);

    void onError(PurchaseResult error);
}
