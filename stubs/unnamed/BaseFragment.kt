// Stand-in for androidx's Fragment as the date picker's pages extend it, and for the date picker's
// calendar constraints.
package unnamed

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragment {
  @JvmField var arguments: Bundle? = null
  /** The host's context while attached. */
  @JvmField var context: Context? = null

  open fun onCreate(savedInstanceState: Bundle?) {}

  open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? = null

  open fun onSaveInstanceState(outState: Bundle) {}

  fun requireContext(): Context = context ?: throw IllegalStateException("Fragment $this not attached to a context.")
}

/** The first and last selectable days, in UTC milliseconds. */
class DateConstraints(@JvmField val start: Long, @JvmField val end: Long) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeLong(start)
    dest.writeLong(end)
  }

  companion object {
    @JvmField
    val CREATOR =
        object : Parcelable.Creator<DateConstraints> {
          override fun createFromParcel(source: Parcel) = DateConstraints(source.readLong(), source.readLong())

          override fun newArray(size: Int) = arrayOfNulls<DateConstraints>(size)
        }
  }
}
