/*
 * Adds a single shutdown() operation to the RenderHelper contract.
 */
package unnamed

interface Shutdownable : RenderHelper {
    fun shutdown()
}
