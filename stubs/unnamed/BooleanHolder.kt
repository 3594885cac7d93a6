// Stand-in for Kotlin's boolean reference (Ref.BooleanRef) that compiled lambdas share.
package unnamed

class BooleanHolder(@JvmField var value: Boolean)
