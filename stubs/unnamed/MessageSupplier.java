// Stand-in for the purchases library's lazily built log messages; kind 6 describes a failed purchase.
package unnamed;

import kotlin.jvm.functions.Function0;

public class MessageSupplier implements Function0 {
    public final LogEvent event;
    public final Object value;
    public final int kind;

    public MessageSupplier(LogEvent event, PurchaseResult error, int kind) {
        this.event = event;
        this.value = error;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return event.entries().get(0) + " Purchase failed: " + value;
    }
}
