/*
 * Routes one Kotlin Function1 callback per kind onto a shared AudioModule, so a single class backs
 * many entry points: releasing audio focus, stream bookkeeping, resolving a source URI, permission
 * requests, audio mode changes, stream creation and playlist calls. Kinds 0 and 3 take a boolean,
 * kind 1 a String key, kind 2 an AudioSource, and every other kind an Object[] of arguments. Mode
 * changes (kind 6) and stream creation (kind 9) both read and write the module's streams map and
 * background flags under streamsLock. Every playlist kind passes its work to module.runOnMain and
 * either returns Unit or reboxes the value that runOnMain returns.
 */
package unnamed;

import android.net.Uri;

import expo.modules.audio.AudioLockScreenOptions;
import expo.modules.audio.AudioMode;
import expo.modules.audio.AudioPlaylist;
import expo.modules.audio.AudioRecorder;
import expo.modules.audio.AudioSource;
import expo.modules.audio.AudioStream;
import expo.modules.audio.AudioStreamOptions;
import expo.modules.audio.InterruptionMode;
import expo.modules.audio.LoopMode;
import expo.modules.audio.Metadata;
import expo.modules.audio.service.AudioControlsService;
import expo.modules.kotlin.Promise;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AudioModuleHandler implements Function1 {
    /**
     * Selects the branch in invoke. Values 0 to 28 have their own cases, and any other value,
     * negatives included, runs the default playlist query.
     */
    public final int kind;
    /**
     * The module whose fields and helpers every branch reads or changes. Handlers created from
     * this one share it, such as the kind-1 handler that kind 9 builds.
     */
    public final AudioModule module;

    /**
     * The handler keeps no state of its own beyond these two fields, so one instance can be reused
     * for every call of its kind.
     */
    public AudioModuleHandler(AudioModule module, int kind) {
        this.kind = kind;
        this.module = module;
    }

    @Override
    public final Object invoke(Object input) {
        // A value of the wrong type for the kind fails with ClassCastException at the first cast.
        // The getClass calls make a null key, source or argument array fail at once with
        // NullPointerException.
        switch (kind) {
            case 0:
                // Only false calls module.releaseAudioFocusIfUnused(), and true does nothing. A
                // null input fails on the unboxing cast.
                if (!(boolean) input) {
                    module.releaseAudioFocusIfUnused();
                }
                return Unit.INSTANCE;
            case 1: {
                String key = (String) input;
                key.getClass();
                // Kind 9 gives every new stream a kind-1 handler, so this drops entries that were
                // put into streams there.
                module.streams.remove(key);
                return Unit.INSTANCE;
            }
            case 2: {
                AudioSource source = (AudioSource) input;
                source.getClass();
                // getUri may return null. In that case nothing is resolved and invoke returns null
                // instead of a UriResult.
                String uri = source.getUri();
                if (uri != null) {
                    AudioModule audioModule = module;
                    // The uri is parsed once. The parsed form feeds isRawResource, getScheme and
                    // getPath, and it is returned unchanged for sources that are not raw
                    // resources.
                    Uri parsedUri = Uri.parse(uri);
                    // When isRawResource accepts the uri and it has both a scheme and a path,
                    // getRawResourceURI gets a string built from the path alone. Otherwise
                    // getRawResourceURI gets the original string.
                    if (AudioModule.isRawResource(parsedUri)) {
                        if (parsedUri.getScheme() != null) {
                            String path = parsedUri.getPath();
                            if (path != null) {
                                uri = StringUtils.substringBeforeLast(StringUtils.substringAfterLast(path, "/"), ".");
                            }
                        }
                        return UriResult.fromUri(audioModule.getRawResourceURI(uri));
                    }
                    return UriResult.fromUri(parsedUri);
                }
                return null;
            }
            // Behaves exactly as kind 0.
            case 3:
                if (!(boolean) input) {
                    module.releaseAudioFocusIfUnused();
                }
                return Unit.INSTANCE;
            case 4: {
                Object[] args = (Object[]) input;
                args.getClass();
                // The promise is args[0]. Kinds 4, 5 and 8 settle the caller through it rather
                // than through the return value, which is Unit.
                Promise promise = (Promise) args[0];
                PermissionsModule permissions = module.getAppContext().permissions;
                // Kinds 4 and 8 share helper askForPermissionsWithPermissionsManager and differ
                // only in the permission name. Kind 4 uses the notification permission and kind 8
                // uses record audio.
                PermissionsModule.askForPermissionsWithPermissionsManager(permissions, promise, "android.permission.POST_NOTIFICATIONS");
                return Unit.INSTANCE;
            }
            case 5: {
                Object[] args = (Object[]) input;
                args.getClass();
                Promise promise = (Promise) args[0];
                PermissionsModule permissions = module.getAppContext().permissions;
                String[] permissionNames = new String[]{"android.permission.RECORD_AUDIO"};
                // Unlike kinds 4 and 8, kind 5 calls the requester itself. A null permissions
                // module rejects the promise with E_NO_PERMISSIONS. Otherwise the promise is
                // wrapped in PermissionResponseAdapter and handed to getPermissions inside a
                // PermissionsCallbackWrapper.
                PermissionResponseAdapter responseAdapter = new PermissionResponseAdapter(promise);
                if (permissions == null) {
                    promise.reject("E_NO_PERMISSIONS", "Permissions module is null. Are you sure all the installed Expo modules are properly linked?", null);
                } else {
                    ((PermissionsRequester) permissions).getPermissions(new PermissionsCallbackWrapper(responseAdapter), Arrays.copyOf(permissionNames, 1));
                }
                return Unit.INSTANCE;
            }
            case 6: {
                Object[] args = (Object[]) input;
                args.getClass();
                AudioMode mode = (AudioMode) args[0];
                // Read the old mode before interruptionMode is overwritten, because the check at
                // the end compares old against new.
                InterruptionMode previousMode = module.interruptionMode;
                // shouldPlayInBackground and playsInSilentMode are overwritten from mode on every
                // call, but a null interruptionMode keeps previousMode. In that case both sides of
                // the focus check at the end are equal, so no PlaybackRefresh is queued.
                module.shouldPlayInBackground = mode.getShouldPlayInBackground();
                InterruptionMode interruptionMode = mode.getInterruptionMode();
                module.interruptionMode = interruptionMode == null ? previousMode : interruptionMode;
                module.playsInSilentMode = mode.getPlaysInSilentMode();
                Boolean shouldRouteThroughEarpiece = mode.getShouldRouteThroughEarpiece();
                // A null shouldRouteThroughEarpiece is passed on as false.
                AudioModule.updatePlaySoundThroughEarpiece(module, (boolean) (shouldRouteThroughEarpiece != null ? shouldRouteThroughEarpiece : false));
                // Kind 9 uses the same lock streamsLock. A stream created at the same time either
                // sees the new allowsBackgroundRecording or is already in streams and gets
                // stopWithReason below.
                synchronized (module.streamsLock) {
                    module.allowsBackgroundRecording = mode.getAllowsBackgroundRecording();
                    // Streams get stopWithReason("background") only when appIsInBackground is set
                    // and background recording is now off. Turning it back on sends nothing to
                    // them.
                    if (module.appIsInBackground) {
                        if (!module.allowsBackgroundRecording) {
                            // Every stream in the map gets the same "background" reason, and the
                            // loop runs while streamsLock is still held.
                            Iterable streams = module.streams.values();
                            streams.getClass();
                            Iterator streamsIterator = streams.iterator();
                            while (true) {
                                if (!streamsIterator.hasNext()) {
                                    break;
                                }
                                AudioStream stream = (AudioStream) streamsIterator.next();
                                stream.stopWithReason("background");
                            }
                        }
                    }
                }
                // Recorders are updated after the lock is released, and each takes the new
                // allowsBackgroundRecording.
                Iterable recorders = module.recorders.values();
                recorders.getClass();
                Iterator recordersIterator = recorders.iterator();
                while (true) {
                    if (!recordersIterator.hasNext()) {
                        break;
                    }
                    AudioRecorder recorder = (AudioRecorder) recordersIterator.next();
                    recorder.useForegroundService = module.allowsBackgroundRecording;
                }
                // Players come from a StreamsFilter over the module. Each player's service
                // connection gets the new playsInSilentMode before the silent-mode check below
                // runs.
                StreamIterator playerIterator = CollectionsHelper.iterator(new StreamsFilter(module, null, 1));
                while (playerIterator.hasNext()) {
                    AudioStreamHolder player = (AudioStreamHolder) playerIterator.next();
                    player.getServiceConnection().playsInSilentMode = module.playsInSilentMode;
                    NotificationHolder notificationHolder = player.getServiceConnection().boundService;
                    // The notification holder and its service may both be null. The new
                    // playsInSilentMode still reaches the player through its connection.
                    if (notificationHolder != null) {
                        AudioControlsService service = notificationHolder.service;
                        if (service != null) {
                            service.playsInSilentMode = module.playsInSilentMode;
                        }
                    }
                }
                // Once every player has been updated, a PlaybackToggle with flag 0 runs on the
                // main thread if shouldPlayInSilentMode is false. Kind 7 queues the same toggle
                // with flag 1.
                if (!module.shouldPlayInSilentMode()) {
                    module.runOnMain(new PlaybackToggle(module, 0));
                }
                // Refresh only when audioFocusGainForMode gives different results for the old and
                // new modes, not whenever the mode object changes.
                if (!ObjectUtils.areEqual(AudioModule.audioFocusGainForMode(previousMode), AudioModule.audioFocusGainForMode(module.interruptionMode))) {
                    module.runOnMain(new PlaybackRefresh(module, 1));
                }
                return Unit.INSTANCE;
            }
            case 7: {
                Object[] args = (Object[]) input;
                args.getClass();
                // A null args[0] fails on unboxing before audioEnabled is changed.
                boolean enabled = ((Boolean) args[0]).booleanValue();
                AudioModule audioModule = module;
                // audioEnabled is stored first. Only disabling queues PlaybackToggle with flag 1.
                audioModule.audioEnabled = enabled;
                if (!enabled) {
                    audioModule.runOnMain(new PlaybackToggle(audioModule, 1));
                }
                return Unit.INSTANCE;
            }
            case 8: {
                Object[] args = (Object[]) input;
                args.getClass();
                Promise promise = (Promise) args[0];
                PermissionsModule permissions = module.getAppContext().permissions;
                PermissionsModule.askForPermissionsWithPermissionsManager(permissions, promise, "android.permission.RECORD_AUDIO");
                return Unit.INSTANCE;
            }
            case 9: {
                Object[] args = (Object[]) input;
                args.getClass();
                AudioStreamOptions streamOptions = (AudioStreamOptions) args[0];
                synchronized (module.streamsLock) {
                    // The kind-1 callback lets the stream remove itself from streams later.
                    AudioStream newStream = new AudioStream(module.getAppContext(), streamOptions, new AudioModuleHandler(module, 1));
                    module.streams.put(newStream.captureId, newStream);
                    AudioModule audioModule = module;
                    // Same rule as kind 6, so a stream created while background recording is off
                    // still gets stopWithReason("background").
                    if (audioModule.appIsInBackground) {
                        if (!audioModule.allowsBackgroundRecording) {
                            newStream.stopWithReason("background");
                        }
                    }
                    // The stream is returned even when it was just stopped for background, so the
                    // caller always gets the instance that was registered.
                    return newStream;
                }
            }
            case 10: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object sources = args[0];
                final Object volume = args[1];
                LoopMode loop = (LoopMode) args[2];
                // volume may be any Number and is converted to double. sources is used as a raw
                // List, and loop is passed through unchanged, including when it is null.
                final double initialVolume = ((Number) volume).doubleValue();
                final List sourceList = (List) sources;
                final AudioModule audioModule = module;
                // runOnMain returns whatever the work it runs produces, so the caller gets the new
                // playlist back.
                return (AudioPlaylist) audioModule.runOnMain(new PlaylistCreator(audioModule, sourceList, initialVolume, loop));
            }
            case 11: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                final Object index = args[1];
                // Number.intValue truncates, so a Double index of 2.7 becomes track 2. The
                // DeferredAction result is dropped and the caller gets Unit.
                final int trackIndex = ((Number) index).intValue();
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                module.runOnMain(new DeferredAction(playlist, trackIndex, 0));
                return Unit.INSTANCE;
            }
            case 12: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                final Object newSource = args[1];
                AudioSource source = (AudioSource) newSource;
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                // The source is handed to PlaylistSourceAdder on the main thread. Its false and 5
                // arguments are fixed for this kind.
                module.runOnMain(new PlaylistSourceAdder(playlist, source, false, 5));
                return Unit.INSTANCE;
            }
            case 13: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                final Object targetSource = args[1];
                final Object position = args[2];
                // position is truncated to an int in the same way as the index in kind 11, then
                // passed with the source to PlaylistSourceUpdater.
                final int insertPos = ((Number) position).intValue();
                AudioSource source = (AudioSource) targetSource;
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                module.runOnMain(new PlaylistSourceUpdater(playlist, source, insertPos));
                return Unit.INSTANCE;
            }
            case 14: {
                Object[] args = (Object[]) input;
                args.getClass();
                Object playlistHolder = args[0];
                final Object indexValue = args[1];
                int index = ((Number) indexValue).intValue();
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                AudioModule audioModule = module;
                // Kind 14 uses the PlaylistSourceUpdater constructor that takes an index and the
                // module, while kind 13 passes a source and a position.
                audioModule.runOnMain(new PlaylistSourceUpdater(playlist, index, audioModule, 1));
                return Unit.INSTANCE;
            }
            case 15: {
                Object[] args = (Object[]) input;
                args.getClass();
                AudioPlaylist playlist = (AudioPlaylist) args[0];
                AudioModule audioModule = module;
                // Kinds 15, 17, 20 and 21 all queue a PlaylistTrackAction and differ only in its
                // last argument (3, 1, 4 and 2). Kind 17 alone passes the module before the
                // playlist.
                audioModule.runOnMain(new PlaylistTrackAction(playlist, audioModule, 3));
                return Unit.INSTANCE;
            }
            case 16: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                final Object enabledValue = args[1];
                final Object metadataValue = args[2];
                final Object lockScreenOptions = args[3];
                // enabled must be a non-null Boolean. Metadata and lock-screen options are cast
                // and forwarded, and a null in either passes through the cast.
                boolean enabled = ((Boolean) enabledValue).booleanValue();
                Metadata lockScreenMetadata = (Metadata) metadataValue;
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                module.runOnMain(new expo.modules.audio.LockScreenControlsToggle(playlist, enabled, lockScreenMetadata, (AudioLockScreenOptions) lockScreenOptions, 1));
                return Unit.INSTANCE;
            }
            case 17: {
                Object[] args = (Object[]) input;
                args.getClass();
                AudioPlaylist playlist = (AudioPlaylist) args[0];
                AudioModule audioModule = module;
                audioModule.runOnMain(new PlaylistTrackAction(audioModule, playlist, 1));
                return Unit.INSTANCE;
            }
            case 18: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                final Object metadata = args[1];
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                module.runOnMain(new expo.modules.audio.LockScreenMetadataUpdate(playlist, (Metadata) metadata, 1));
                return Unit.INSTANCE;
            }
            case 19: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                // Kinds 19, 22 and 23 run PlaylistQuery codes 9, 6 and 7 and discard the result.
                // Kinds 24 to 28 and the default return theirs.
                module.runOnMain(new PlaylistQuery(playlist, 9));
                return Unit.INSTANCE;
            }
            case 20: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                AudioModule audioModule = module;
                audioModule.runOnMain(new PlaylistTrackAction(playlist, audioModule, 4));
                return Unit.INSTANCE;
            }
            case 21: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                AudioModule audioModule = module;
                audioModule.runOnMain(new PlaylistTrackAction(playlist, audioModule, 2));
                return Unit.INSTANCE;
            }
            case 22: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                module.runOnMain(new PlaylistQuery(playlist, 6));
                return Unit.INSTANCE;
            }
            case 23: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                module.runOnMain(new PlaylistQuery(playlist, 7));
                return Unit.INSTANCE;
            }
            case 24: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                // Every query goes through runOnMain. Its Number result is reboxed to the type the
                // caller expects: Double here, Float, Map or Integer below.
                return Double.valueOf(((Number) module.runOnMain(new PlaylistQuery(playlist, 2))).doubleValue());
            }
            case 25: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                // floatValue narrows the query result, so a double result loses precision here.
                // Kind 26 does the same with code 4.
                return Float.valueOf(((Number) module.runOnMain(new PlaylistQuery(playlist, 3))).floatValue());
            }
            case 26: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                return Float.valueOf(((Number) module.runOnMain(new PlaylistQuery(playlist, 4))).floatValue());
            }
            case 27: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                // The Map is cast straight from the runOnMain result, so a null result is returned
                // as null rather than failing.
                return (Map) module.runOnMain(new PlaylistQuery(playlist, 5));
            }
            case 28: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                // intValue truncates any fractional query result, so 3.9 becomes 3.
                return Integer.valueOf(((Number) module.runOnMain(new PlaylistQuery(playlist, 8))).intValue());
            }
            // Reached for every kind above 28 or below 0. It runs PlaylistQuery code 10 and
            // returns the result as an Integer.
            default: {
                Object[] args = (Object[]) input;
                args.getClass();
                final Object playlistHolder = args[0];
                AudioPlaylist playlist = (AudioPlaylist) playlistHolder;
                return Integer.valueOf(((Number) module.runOnMain(new PlaylistQuery(playlist, 10))).intValue());
            }
        }
    }
}
