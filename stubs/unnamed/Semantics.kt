// Stand-in for Compose's semantics: a node's properties and the setters that fill them.
package unnamed

class ViewNode {
  @JvmField val properties = LinkedHashMap<String, Any?>()
}

object ViewBinder {
  @JvmStatic fun setWeight(node: ViewNode, index: Float) = node.properties.put("traversalIndex", index)

  @JvmStatic fun setDescription(node: ViewNode, text: String) = node.properties.put("contentDescription", text)

  @JvmStatic fun setOnClick(node: ViewNode, action: ActionLambda) = node.properties.put("onClick", action)

  @JvmStatic fun reset(node: ViewNode) = node.properties.put("disabled", true)

  @JvmStatic fun setText(node: ViewNode, text: String) = node.properties.put("stateDescription", text)

  @JvmStatic fun setAction(node: ViewNode, action: ThrottledAction) = node.properties.put("setProgress", action)
}

/** Kind 18: a semantics click; runs the tap and reports it handled. */
class ActionLambda(private val kind: Int, private val tap: () -> Any?) : () -> Boolean {
  override fun invoke(): Boolean {
    tap()
    return true
  }
}
