// Stand-in for a merged Parcelable creator; tag 14 rebuilds a RemoteMessenger from its binder.
package unnamed

import android.os.Parcel
import android.os.Parcelable

class TaggedCreator(@JvmField val tag: Int) : Parcelable.Creator<RemoteMessenger> {
  override fun createFromParcel(source: Parcel) = RemoteMessenger(source.readStrongBinder())

  override fun newArray(size: Int) = arrayOfNulls<RemoteMessenger>(size)
}
