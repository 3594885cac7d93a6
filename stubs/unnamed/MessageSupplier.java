// Stand-in for the purchases library's lazily built log messages; kind 6 describes a failed purchase, kind 3 an attribute sync with nothing to send.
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

    public MessageSupplier(LogEvent event, int kind) {
        this.event = event;
        this.value = null;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (kind == 17) return event.entries().get(0) + " Synced pending purchases.";
        if (kind == 21) return event.entries().get(0) + " Dropping cached purchases no longer in the store.";
        if (kind == 3) return event.entries().get(0) + " No subscriber attributes to synchronize.";
        return event.entries().get(0) + " Purchase failed: " + value;
    }
}
