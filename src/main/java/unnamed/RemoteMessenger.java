/*
 * Parcelable wrapper around an Android Messenger built from a binder. Equality, hashing and
 * parceling all go through that binder: two wrappers over the same binder are equal, and a parcel
 * carries only the binder.
 */
package unnamed;

import android.os.IBinder;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

public final class RemoteMessenger implements Parcelable {
    public static final Parcelable.Creator<RemoteMessenger> CREATOR = new TaggedCreator(14);
    public final Messenger messenger;

    public RemoteMessenger(IBinder iBinder) {
        this.messenger = new Messenger(iBinder);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(java.lang.Object obj) {
        // A null argument is unequal. Any argument that is not a RemoteMessenger makes the cast
        // throw ClassCastException, which is turned into false.
        if (obj != null) {
            try {
                Messenger messenger = this.messenger;
                messenger.getClass();
                IBinder binder = messenger.getBinder();
                RemoteMessenger remoteMessenger = (RemoteMessenger) obj;
                Messenger messenger2 = remoteMessenger.messenger;
                messenger2.getClass();
                return binder.equals(messenger2.getBinder());
            } catch (ClassCastException unused) {
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Messenger messenger = this.messenger;
        messenger.getClass();
        // Hashing the binder keeps hashCode consistent with equals.
        return messenger.getBinder().hashCode();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        Messenger messenger = this.messenger;
        messenger.getClass();
        parcel.writeStrongBinder(messenger.getBinder());
    }
}
