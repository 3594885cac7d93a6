// Stand-in for PostHog's event (the served jar's has no options): name, distinct id, properties, uuid and options,
// and the legacy queue's message id and `$set`.
package com.posthog

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class PostHogEvent(
  val event: String,
  @SerializedName("distinct_id") val distinctId: String? = null,
  val properties: Map<String, Any>? = null,
  val uuid: UUID? = UUID.randomUUID(),
  @SerializedName("message_id") val messageId: UUID? = null,
  @SerializedName("\$set") val set: Map<String, Any>? = null,
) {
  /** Per-event settings that are not sent, such as process_person_profile. */
  var options: MutableMap<String, Any>? = null
}
