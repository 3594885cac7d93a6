// Stand-in for react-native-screens' internals: screen holders and states, toolbar icons and
// menus, header events and the surface lookup.
package unnamed

import android.graphics.drawable.Drawable
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.Event

/** A screen wrapper; ScreenFragment is one. */
interface ScreenState

enum class ScreenActivityState { INACTIVE, TRANSITIONING_OR_BELOW_TOP, ON_TOP }

class ViewHolder(@JvmField val current: ScreenState?)

class ViewState(@JvmField val screens: List<ScreenState>)

abstract class IconState

object IconCached : IconState()

class IconLoaded(@JvmField val drawable: Drawable) : IconState()

class ToolbarItem(@JvmField val id: String, @JvmField val icon: Drawable?)

class ToolbarMenu(@JvmField val items: List<ToolbarItem>) {
  companion object {
    /** The items with [itemId]'s icon set; the same list when it already has that icon. */
    @JvmStatic
    fun withIcon(items: List<ToolbarItem>, itemId: String, icon: Drawable?): List<ToolbarItem> =
        if (items.none { it.id == itemId && it.icon !== icon }) items
        else items.map { if (it.id == itemId) ToolbarItem(it.id, icon) else it }

    @JvmStatic fun copy(menu: ToolbarMenu, items: List<ToolbarItem>) = ToolbarMenu(items)
  }
}

/** Which header event a view sends. */
class EventSource(@JvmField val eventName: String)

class ScreenEvent(surfaceId: Int, viewTag: Int, private val source: EventSource, @JvmField val id: String) : Event(surfaceId, viewTag) {
  override fun getEventName() = source.eventName
}

class EventEmitter(@JvmField val dispatcher: Any, @JvmField val context: Any, @JvmField val viewTag: Int)

object SurfaceHelper {
  /** The surface of a themed context; -1 for any other. */
  @JvmStatic fun getSurfaceId(context: ReactContext) = (context as? ThemedReactContext)?.surfaceId ?: -1
}
