// Stand-in for the purchases library's lazily built log messages: one Function0 whose kind picks the line.
package unnamed;

import kotlin.jvm.functions.Function0;

public class MessageSupplier implements Function0 {
    public final LogEvent event;
    public final Object value;
    public final int kind;

    public MessageSupplier(LogEvent event, Object value, int kind) {
        this.event = event;
        this.value = value;
        this.kind = kind;
    }

    public MessageSupplier(LogEvent event, int kind) {
        this(event, null, kind);
    }

    @Override
    public Object invoke() {
        String prefix = event.entries().get(0) + " ";
        switch (kind) {
            case 1:
                return prefix + "Billing Service Setup finished; connected: " + ((BillingConnection) value).storeClient.isReady() + ".";
            case 3:
                return prefix + "No subscriber attributes to synchronize.";
            case 7:
                return prefix + "Billing request timed out before the billing service connected.";
            case 10:
                return prefix + "A billing service reconnection is already scheduled.";
            case 17:
                return prefix + "Synced pending purchases.";
            case 21:
                return prefix + "Dropping cached purchases no longer in the store.";
            default:
                return prefix + "Purchase failed: " + value;
        }
    }
}
