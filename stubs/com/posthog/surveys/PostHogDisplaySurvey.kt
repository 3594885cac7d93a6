// Stand-in for PostHog's survey as handed to the app's renderer.
package com.posthog.surveys

class PostHogDisplaySurvey(val id: String, val name: String)
