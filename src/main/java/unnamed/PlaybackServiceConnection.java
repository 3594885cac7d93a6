/*
 * Links a weakly held audio player to the playback controls service. On connect, the binding is
 * marked failed if the player is gone, the connection is released or the binder has the wrong
 * type. Otherwise the connection keeps the binder, gives the service a weak reference to the
 * module context and copies the silent-mode flag. A loaded player's options are then pushed. On
 * disconnect, the service's playback listener is removed from the player and the binder is
 * dropped.
 */
package unnamed;

import android.content.ComponentName;
import android.os.IBinder;

import expo.modules.audio.BaseAudioPlayer;
import expo.modules.audio.service.AudioControlsService;
import expo.modules.kotlin.AppContext;

import java.lang.ref.WeakReference;

public final class PlaybackServiceConnection extends ServiceConnectionBase {
    public final WeakReference playerRef;
    public NotificationHolder boundService;
    /**
     * Set to true in the constructor and copied to the service on each successful connect.
     */
    public boolean playsInSilentMode;
    /**
     * Read here without a lock; volatile makes writes from other threads visible to these
     * callbacks.
     */
    public volatile boolean released;

    public PlaybackServiceConnection(AppContext context, WeakReference playerRef) {
        super(context);
        this.playerRef = playerRef;
        this.playsInSilentMode = true;
    }

    @Override
    public final String normalizeName(String name) {
        return NameUtils.normalize(name);
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        AudioStreamHolder playerWrapper = (AudioStreamHolder) this.playerRef.get();
        if (playerWrapper == null || this.released) {
            synchronized (this) {
                // State changes happen under this object's lock; a collected player or a released
                // connection counts as a failed bind.
                this.state = BindingState.FAILED;
            }
            return;
        }
        NotificationHolder binder = service instanceof NotificationHolder ? (NotificationHolder) service : null;
        if (binder == null) {
            ServiceConnectionBase.logWarning(this, "Could not bind to the playback service - invalid binder type");
            synchronized (this) {
                this.state = BindingState.FAILED;
            }
        } else {
            synchronized (this) {
                this.state = BindingState.BOUND;
            }
            this.boundService = binder;
            AudioControlsService controlsService = binder.service;
            AppContext context = this.getModuleContext();
            controlsService.weakContext = new WeakReference<>(context);
            // Sets playsInSilentMode on the service before any player state is pushed to it.
            binder.service.playsInSilentMode = this.playsInSilentMode;
            // Only a loaded player has its metadata and control options pushed here.
            if (playerWrapper.isLoaded()) {
                binder.service.setPlayerOptions(playerWrapper, playerWrapper.getMetadata(), playerWrapper.getControlOptions());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        NotificationHolder currentService = this.boundService;
        if (currentService != null) {
            AudioControlsService controlsService = currentService.service;
            if (controlsService != null) {
                PlayerListener listener = controlsService.playbackListener;
                if (listener != null) {
                    AudioStreamHolder playerWrapper = (AudioStreamHolder) this.playerRef.get();
                    // Removing the listener is skipped for a collected or released player, but the
                    // service's listener field is still cleared below.
                    if (playerWrapper != null && !this.released) {
                        ((BaseAudioPlayer) playerWrapper).ref.removeListener(listener);
                    }
                }
                controlsService.playbackListener = null;
            }
        }
        // Cleared before the base handling runs, so no binder remains after a disconnect.
        this.boundService = null;
        super.onServiceDisconnected(name);
    }
}
