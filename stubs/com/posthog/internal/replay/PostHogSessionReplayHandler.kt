// Stand-in for PostHog's session-replay handler: the replay integration that says whether it records.
package com.posthog.internal.replay

interface PostHogSessionReplayHandler {
  fun isActive(): Boolean
}
