// Stand-ins for Compose Material 3's picker states (TimePickerState, DateRangePickerState) and a
// target's state with its updating scope.
package unnamed

class TimeSelection(var hour: Int, var minute: Int)

class DateRangeSelection(start: Long? = null, end: Long? = null) {
  var start = start
    private set
  var end = end
    private set

  /** An end before the start is refused. */
  fun setSelection(start: Long?, end: Long?) {
    require(start == null || end == null || start <= end) { "The end date is before the start date" }
    this.start = start
    this.end = end
  }
}

class TargetState {
  @JvmField var value: Long? = null
}

class TargetScope {
  fun update(state: TargetState, value: Long?) {
    state.value = value
  }
}
