/*
 * Installs the splash screen before the React activity is created, using the API 31+ helper on
 * Android 12 and later, and hooks a React marker listener and a pre-draw listener on the content
 * view. On Android 11 and earlier, back press sends the task to the background instead of
 * finishing.
 */
package ai.pelravel.otterbay

import android.os.Build
import android.os.Bundle
import android.view.View
import com.facebook.react.bridge.ReactMarker
import unnamed.BaseActivity
import unnamed.PreDrawListener
import unnamed.SplashCallback
import unnamed.SplashScreenConfig
import unnamed.SplashScreenHelper
import unnamed.SplashScreenHelper31

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Install the splash screen before the React view is created.
        val splashScreenImplementation: SplashScreenHelper =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                SplashScreenHelper31(this)
            } else {
                SplashScreenHelper(this)
            }
        splashScreenImplementation.install()
        ReactMarker.addListener(SplashScreenConfig.markerListener)
        val contentView = findViewById<View>(android.R.id.content)
        contentView.viewTreeObserver.addOnPreDrawListener(PreDrawListener(4, contentView))
        splashScreenImplementation.setCallback(SplashCallback(11))
        // Saved state is not passed to the base class, so the activity always starts fresh, even
        // after it is recreated.
        super.onCreate(null)
    }

    override fun handleBackPress() {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) {
            // On API 30 and lower, default back handling runs only if the task could not be moved
            // back.
            if (!moveTaskToBack(false)) {
                super.handleBackPress()
            }
        } else {
            super.handleBackPress()
        }
    }
}
