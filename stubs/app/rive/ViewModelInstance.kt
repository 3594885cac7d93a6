// Stand-in for Rive's view-model instance (the renderer's data binding): a value per property path,
// read as flows and written by the bindings, over plain data.
package app.rive

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class ViewModelInstance(values: Map<String, Any>) {
  private val properties = values.mapValues { MutableStateFlow(it.value) }

  @Suppress("UNCHECKED_CAST")
  private fun <T> flow(path: String) = properties.getValue(path) as Flow<T>

  fun getBooleanFlow(path: String): Flow<Boolean> = flow(path)

  fun getColorFlow(path: String): Flow<Int> = flow(path)

  fun getEnumFlow(path: String): Flow<String> = flow(path)

  fun getNumberFlow(path: String): Flow<Float> = flow(path)

  fun getStringFlow(path: String): Flow<String> = flow(path)

  fun setNumber(path: String, value: Float) {
    properties.getValue(path).value = value
  }

  /** The size of the list at [path]; it never has to wait, so [cont] is not resumed later. */
  fun getListSize(path: String, cont: Continuation<Any?>): Any? = (properties.getValue(path).value as List<*>).size
}
