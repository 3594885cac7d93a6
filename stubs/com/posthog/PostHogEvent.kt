// Stand-in for PostHog's event (the served jar's has no options): name, distinct id, properties, uuid and options.
package com.posthog

import java.util.UUID

data class PostHogEvent(
  val event: String,
  val distinctId: String? = null,
  val properties: Map<String, Any>? = null,
  val uuid: UUID? = UUID.randomUUID(),
) {
  /** Per-event settings that are not sent, such as process_person_profile. */
  var options: MutableMap<String, Any>? = null
}
