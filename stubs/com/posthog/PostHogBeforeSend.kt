// Stand-in for PostHog's before-send rule: the app's hook that may change or drop (null) each event.
package com.posthog

fun interface PostHogBeforeSend {
  fun run(event: PostHogEvent): PostHogEvent?
}
