/*
 * Builds one billing log message when invoked. messageIndex picks the template, and debugInfo and
 * billingResult fill it. Every branch starts the text with the debug entries joined into one
 * string and then a space. Cases 0 to 2 format the result with BillingResponses.describe, while
 * case 3 onward use only the raw responseCode. Since the text is assembled inside invoke, nothing
 * is concatenated until a caller asks for the message.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class BillingLogMessage implements Function0 {
    /**
     * Selects the template: 0 is a failed billing-intent launch, 1 and 2 are a setup error, 3 to 6
     * are specific duplicate callbacks, and any other value gives the duplicate queryPurchases
     * message.
     */
    public final int messageIndex;
    public final LogEvent debugInfo;
    public final BillingResponse billingResult;

    public BillingLogMessage(LogEvent debugInfo, BillingResponse billingResult, int messageIndex) {
        this.messageIndex = messageIndex;
        this.debugInfo = debugInfo;
        this.billingResult = billingResult;
    }

    @Override
    public final Object invoke() {
        // Every branch repeats the same prefix steps, so a change to the prefix must be made in
        // all eight branches to keep the messages consistent.
        switch (this.messageIndex) {
            case 0:
                StringBuilder sb = new StringBuilder();
                // The entries of debugInfo are joined with an empty separator, so they run
                // together ahead of the message text.
                sb.append(
                        CollectionUtils.join(
                                this.debugInfo.entries(), "", null, null, null, 62
                        )
                );
                // This space keeps the joined debug prefix from touching the first word of the
                // template.
                sb.append(' ');
                // The first three cases pass the described result object, so the %s shows a
                // readable description instead of a bare code.
                return LogFormatter.format(
                        new Object[]{BillingResponses.describe(this.billingResult)},
                        1,
                        "Failed to launch billing intent. %s",
                        sb
                );
            case 1:
                StringBuilder sb1 = new StringBuilder();
                sb1.append(
                        CollectionUtils.join(
                                this.debugInfo.entries(), "", null, null, null, 62
                        )
                );
                sb1.append(' ');
                return LogFormatter.format(
                        new Object[]{BillingResponses.describe(this.billingResult)},
                        1,
                        "Billing Service Setup finished with error code: %s",
                        sb1
                );
            // Case 2 builds exactly the same text as case 1, so either index yields the
            // setup-error message.
            case 2:
                StringBuilder sb2 = new StringBuilder();
                sb2.append(
                        CollectionUtils.join(
                                this.debugInfo.entries(), "", null, null, null, 62
                        )
                );
                sb2.append(' ');
                return LogFormatter.format(
                        new Object[]{BillingResponses.describe(this.billingResult)},
                        1,
                        "Billing Service Setup finished with error code: %s",
                        sb2
                );
            // From here on only billingResult.responseCode fills %s, so these messages show the
            // numeric code without a description.
            case 3:
                StringBuilder sb3 = new StringBuilder();
                sb3.append(
                        CollectionUtils.join(
                                this.debugInfo.entries(), "", null, null, null, 62
                        )
                );
                sb3.append(' ');
                return LogFormatter.format(
                        new Object[]{this.billingResult.responseCode},
                        1,
                        "BillingClient getBillingConfigAsync has returned more than once, with result: %s.",
                        sb3
                );
            case 4:
                StringBuilder sb4 = new StringBuilder();
                sb4.append(
                        CollectionUtils.join(
                                this.debugInfo.entries(), "", null, null, null, 62
                        )
                );
                sb4.append(' ');
                return LogFormatter.format(
                        new Object[]{this.billingResult.responseCode},
                        1,
                        "BillingClient has returned more than once when checking if device can make payments with result: %s.",
                        sb4
                );
            case 5:
                StringBuilder sb5 = new StringBuilder();
                sb5.append(
                        CollectionUtils.join(
                                this.debugInfo.entries(), "", null, null, null, 62
                        )
                );
                sb5.append(' ');
                return LogFormatter.format(
                        new Object[]{this.billingResult.responseCode},
                        1,
                        "BillingClient queryProductDetails has returned more than once, with result: %s. More info here: https://rev.cat/google-duplicated-listener-timeouts",
                        sb5
                );
            case 6:
                StringBuilder sb6 = new StringBuilder();
                sb6.append(
                        CollectionUtils.join(
                                this.debugInfo.entries(), "", null, null, null, 62
                        )
                );
                sb6.append(' ');
                return LogFormatter.format(
                        new Object[]{this.billingResult.responseCode},
                        1,
                        "BillingClient queryPurchaseHistory has returned more than once, with result: %s. More info here: https://rev.cat/google-duplicated-listener-timeouts",
                        sb6
                );
            // Index 7 and any value outside 0 to 6, such as -1 or 42, fall through to the
            // queryPurchases message rather than failing.
            default:
                StringBuilder sb7 = new StringBuilder();
                sb7.append(
                        CollectionUtils.join(
                                this.debugInfo.entries(), "", null, null, null, 62
                        )
                );
                sb7.append(' ');
                return LogFormatter.format(
                        new Object[]{this.billingResult.responseCode},
                        1,
                        "BillingClient queryPurchases has returned more than once, with result: %s.",
                        sb7
                );
        }
    }
}
