// Stand-ins for the small holders whose deferred call DispatchRunnable makes: each calls its one
// target (kinds 1-5, 7, 10, 13, 18, 19, 22, 28 and the fallback).
package unnamed

import android.content.Context
import android.view.View
import android.widget.FrameLayout

class CallbackBox(@JvmField val callback: () -> Any?)

class ScheduledAction(private val action: () -> Unit) {
  fun execute() = action()
}

class ActiveStateHolder(private val onActiveChanged: (Boolean) -> Unit) {
  fun setActive(active: Boolean) = onActiveChanged(active)
}

class ChatBox(private val onRefresh: () -> Unit) {
  fun refresh() = onRefresh()
}

class RefCountedHost(@JvmField var refCount: Int)

class BackgroundLoader(private val loader: () -> Unit) {
  fun load() = loader()
}

class DelayedStarter(private val starter: () -> Unit) {
  fun start() = starter()
}

class QueuedCallback(private val callback: () -> Unit) {
  fun invoke() = callback()
}

class RefreshTask(private val task: () -> Unit) {
  fun perform() = task()
}

class FallbackTask(private val task: () -> Unit) {
  fun execute() = task()
}

class PagerUpdater(private val updater: () -> Unit) {
  fun update() = updater()
}

class ReleasableHandle(private val releaser: () -> Unit) {
  fun release() = releaser()
}

/** A view whose children are measured and laid out again at its current size. */
class RefreshableView(context: Context) : FrameLayout(context) {
  companion object {
    @JvmStatic
    fun refreshLayout(view: RefreshableView) {
      view.measure(
          View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY))
      view.layout(view.left, view.top, view.right, view.bottom)
    }
  }
}
