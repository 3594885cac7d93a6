// Stand-in for PostHog's surveys integration: hands each survey to the app's renderer.
package unnamed

import com.posthog.surveys.PostHogDisplaySurvey

class SurveysIntegration(private val delegate: SurveysDelegate) {
  fun delegate() = delegate
}

/** The app's survey renderer. */
fun interface SurveysDelegate {
  fun renderSurvey(survey: PostHogDisplaySurvey, onShown: SurveyShownCallback, onResponse: DualCallback, onClosed: SurveyClosedCallback)
}

fun interface SurveyShownCallback {
  fun invoke(survey: PostHogDisplaySurvey)
}

fun interface SurveyClosedCallback {
  fun invoke(survey: PostHogDisplaySurvey)
}
