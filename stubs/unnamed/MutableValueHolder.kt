// Stand-in for Compose's MutableState and the values that merged state lambdas read from it.
package unnamed

class MutableValueHolder(value: Any?) : LazyHolder(value, StatePolicies.STRUCTURAL)

/** A state value that a reader requires or resolves. */
interface ResolvedValue

/** What a stored factory makes. */
interface FactoryResult

/** A stored callback, held as a function itself. */
class FunctionHolder(function: (Any?) -> Any?) : (Any?) -> Any? by function

/** A stored callback, adapted as a function itself. */
class FunctionAdapter(function: (Any?) -> Any?) : (Any?) -> Any? by function
