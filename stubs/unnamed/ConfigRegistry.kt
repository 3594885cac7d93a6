// Stand-in for the host's configuration registry.
package unnamed

object ConfigRegistry {
  @JvmStatic var initialized = false
    private set

  @JvmStatic
  fun initialize() {
    initialized = true
  }

  @JvmStatic fun isAttached(view: android.view.View) = view.isAttachedToWindow

  /** Compose's listSaver: the pair of save and restore functions. */
  @JvmStatic
  fun listSaver(save: (Any?, Any?) -> Any?, restore: (Any?) -> Any?) = save to restore
}
