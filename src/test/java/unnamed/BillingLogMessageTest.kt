/*
 * Checks that BillingLogMessage builds one log line from an event kind, a billing response and a
 * template index. The line starts with the event's own leading escape sequence, followed by the
 * indexed template filled from the response's debug message and code.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingLogMessageTest {
  private val unavailable = BillingResponse(3, "Billing unavailable")

  @Test
  fun prefixesEachMessageWithTheEventsEmoji() {
    assertEquals(
        "\uD83E\uDD16\u203C\uFE0F Failed to launch billing intent. DebugMessage: Billing unavailable. ErrorCode: 3.",
        BillingLogMessage(LogEvent.GOOGLE_ERROR, unavailable, 0).invoke())
    // Under the warning event, indexes 2 and 7 choose different templates, and index 7 keeps only
    // the error code.
    assertEquals(
        "\uD83E\uDD16 Billing Service Setup finished with error code: DebugMessage: Billing unavailable. ErrorCode: 3.",
        BillingLogMessage(LogEvent.GOOGLE_WARNING, unavailable, 2).invoke())
    assertEquals(
        "\uD83E\uDD16 BillingClient queryPurchases has returned more than once, with result: 3.",
        BillingLogMessage(LogEvent.GOOGLE_WARNING, unavailable, 7).invoke())
  }
}
