/*
 * Exercises AudioModule through AudioModuleHandler, which is built from the module and an integer
 * kind and then invoked with an argument array. The tests read each kind's effects from the
 * module's playlist and stream collections, the shadow AudioManager, the playlists and an
 * AudioControlsService. The AppContext has no activity and drops every event. playlist builds
 * lists through kind 10 with volume 0.5 and LoopMode.ALL, and the module keeps each list until it
 * is released.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import expo.modules.audio.AudioMode
import expo.modules.audio.AudioPlaylist
import expo.modules.audio.AudioSource
import expo.modules.audio.AudioStream
import expo.modules.audio.AudioStreamOptions
import expo.modules.audio.InterruptionMode
import expo.modules.audio.LoopMode
import expo.modules.audio.Metadata
import expo.modules.audio.service.AudioControlsService
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.HostPromise
import java.lang.ref.WeakReference
import kotlin.reflect.typeOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioModuleHandlerTest {
  private val app = RuntimeEnvironment.getApplication()
  private val appContext = AppContext(app, null) { _, _ -> }
  private val module = AudioModule(appContext)
  private val manager = app.getSystemService(AudioManager::class.java)
  private val audio = shadowOf(manager)

  /**
   * A new handler is made for every call, and the varargs array is passed through as its
   * arguments.
   */
  private fun call(kind: Int, vararg args: Any?) = AudioModuleHandler(module, kind).invoke(args)

  private fun playlist(vararg uris: String) =
    call(10, uris.map { AudioSource(it) }, 0.5, LoopMode.ALL) as AudioPlaylist

  @Test
  fun playlistPlaysAndStoppingReleasesFocusWhenNothingElsePlays() {
    val first = playlist("a.mp3", "b.mp3")
    val second = playlist("c.mp3")
    assertEquals(listOf(first, second), module.playlists)
    assertEquals(0.5f, first.ref.volume)
    call(15, first)
    call(15, second)
    // After kind 15 on both playlists, focus has been requested with transient, duckable gain.
    assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, audio.lastAudioFocusRequest.durationHint)
    call(17, first)
    // Kind 17 on one list abandons no focus while the other list is still playing.
    assertNull(audio.lastAbandonedAudioFocusRequest)
    call(21, second)
    // Kind 21 removes the list from module.playlists. With nothing left playing, the focus request
    // made above is abandoned.
    assertFalse(module.playlists.contains(second))
    assertEquals(audio.lastAudioFocusRequest.audioFocusRequest, audio.lastAbandonedAudioFocusRequest)
  }

  @Test
  fun streamsAreKeptUntilReleasedAndStoppedInTheBackground() {
    val stream = call(9, AudioStreamOptions()) as AudioStream
    // Streams are registered in module.streams under their captureId until release removes them.
    assertSame(stream, module.streams[stream.captureId])
    assertNull(stream.stopReason)
    stream.release()
    assertTrue(module.streams.isEmpty())
    // While the app is in the background, a new stream comes back already stopped with reason
    // "background".
    module.appIsInBackground = true
    assertEquals("background", (call(9, AudioStreamOptions()) as AudioStream).stopReason)
  }

  @Test
  fun sourcesResolveRawResourceNamesAndOtherUris() {
    val resolve = AudioModuleHandler(module, 2)
    assertNull(resolve(AudioSource(null)))
    // A raw-resource file URI resolves to its bare resource name with no extension. Any other URI
    // is passed through parsed, and a source with no URI gives null.
    assertEquals(Uri.parse("chime"), (resolve(AudioSource("file:///android_res/raw/chime.mp3")) as UriResult).uri)
    assertEquals(Uri.parse("https://a.b/c.mp3"), (resolve(AudioSource("https://a.b/c.mp3")) as UriResult).uri)
  }

  @Test
  fun permissionsAreReadFromTheGrantsAndRejectedWithoutAManager() {
    shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
    val promises = List(3) { HostPromise() }
    // Each permission kind settles the HostPromise it is given. With RECORD_AUDIO granted, kind 8
    // reports granted and kind 4 reports denied.
    call(8, promises[0])
    call(4, promises[1])
    call(5, promises[2])
    assertEquals("granted", (promises[0].value as Map<*, *>)["status"])
    assertEquals("denied", (promises[1].value as Map<*, *>)["status"])
    assertEquals(true, (promises[2].value as Map<*, *>)["granted"])
    // With no permissions manager, kind 5 rejects with E_NO_PERMISSIONS instead of reading grants.
    appContext.permissions = null
    val rejected = HostPromise()
    call(5, rejected)
    assertEquals("E_NO_PERMISSIONS", rejected.code)
  }

  @Test
  fun audioModeRoutesRefreshesFocusPausesInSilenceAndReachesTheLockScreen() {
    val list = playlist("a.mp3")
    call(16, list, true, Metadata(), null)
    val service = AudioControlsService()
    // The service connection is completed by hand with a NotificationHolder wrapping the service,
    // rather than through bindService.
    list.serviceConnection!!.onServiceConnected(null, NotificationHolder(service))
    call(15, list)
    // DO_NOT_MIX asks for full AUDIOFOCUS_GAIN. Routing through the earpiece puts the manager in
    // IN_COMMUNICATION with the speakerphone off.
    call(6, AudioMode(interruptionMode = InterruptionMode.DO_NOT_MIX, shouldRouteThroughEarpiece = true))
    assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.lastAudioFocusRequest.durationHint)
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, manager.mode)
    assertFalse(manager.isSpeakerphoneOn)
    assertTrue(service.playsInSilentMode)
    // With the ringer silent and playsInSilentMode false, the mode change pauses the playing list
    // and clears the flag on both the connection and the service. The interruption mode set
    // earlier is kept.
    manager.ringerMode = AudioManager.RINGER_MODE_SILENT
    call(6, AudioMode(playsInSilentMode = false))
    assertEquals(InterruptionMode.DO_NOT_MIX, module.interruptionMode)
    assertFalse(list.serviceConnection!!.playsInSilentMode)
    assertFalse(service.playsInSilentMode)
    assertFalse(list.ref.isPlaying)
    call(7, false)
    // After kind 7 with false, kind 15 leaves the list stopped while the ringer is silent.
    call(15, list)
    assertFalse(list.ref.isPlaying)
  }

  @Test
  fun playlistEditsActionsAndReads() {
    val list = playlist("a.mp3", "b.mp3")
    // Kind 12 appends d, then kind 13 inserts c at index 2, giving a, b, c, d.
    call(12, list, AudioSource("d.mp3"))
    call(13, list, AudioSource("c.mp3"), 2.0)
    assertEquals(listOf("a.mp3", "b.mp3", "c.mp3", "d.mp3"), list.ref.items.map { it.uri.toString() })
    call(11, list, 3.0)
    call(11, list, 4.0)
    // Kind 28 reads 3 after the two kind 11 calls, so the call with 4 left the value set by the
    // call with 3.
    assertEquals(3, call(28, list))
    call(19, list)
    assertEquals(0, call(28, list))
    call(22, list)
    assertEquals(3, call(28, list))
    call(14, list, 1.0)
    assertEquals(3, call(29, list))
    assertEquals(2, (call(27, list) as Map<*, *>)["currentIndex"])
    assertEquals(0.5f, call(25, list))
    assertEquals(1f, call(26, list))
    call(15, list)
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
    // After two seconds of main-looper time, the position read back is about 2.0, within 0.01.
    assertEquals(2.0, call(24, list) as Double, 0.01)
    call(20, list)
    assertEquals(0, call(29, list))
    assertFalse(list.ref.isPlaying)
  }

  @Test
  fun lockScreenBindsTheServiceAndUnbindingDetachesItsListener() {
    val list = playlist("a.mp3")
    val service = AudioControlsService()
    // The shadow hands this holder to bindService for the service's component, so kind 16 ends
    // with a bound connection once the looper runs.
    shadowOf(app).setComponentNameAndServiceForBindService(
      ComponentName(app, AudioControlsService::class.java), NotificationHolder(service))
    call(16, list, true, Metadata(), null)
    shadowOf(Looper.getMainLooper()).idle()
    val connection = list.serviceConnection!!
    assertEquals(BindingState.BOUND, connection.state)
    assertSame(list, service.player)
    val metadata = Metadata()
    call(18, list, metadata)
    assertSame(metadata, service.metadata)
    call(15, list)
    assertTrue(service.showsPlaying)
    // After the disconnect the service has no playback listener, so kind 17 no longer changes
    // showsPlaying.
    connection.onServiceDisconnected(null)
    assertNull(service.playbackListener)
    call(17, list)
    assertTrue(service.showsPlaying)
    // Kind 23 drops the connection from the playlist.
    call(23, list)
    assertNull(list.serviceConnection)
  }

  @Test
  fun connectionFailsForAnotherBinderOrAGonePlayer() {
    val list = playlist("a.mp3")
    val connection = PlaybackServiceConnection(appContext, WeakReference(list))
    // A binder that is not a NotificationHolder fails the connection. So does a proper holder when
    // the weak reference to the player is empty.
    connection.onServiceConnected(null, android.os.Binder())
    assertEquals(BindingState.FAILED, connection.state)
    val gone = PlaybackServiceConnection(appContext, WeakReference(null))
    gone.onServiceConnected(null, NotificationHolder(AudioControlsService()))
    assertEquals(BindingState.FAILED, gone.state)
  }

  @Test
  fun deferredLookupsReadItemsAndTypeArguments() {
    val items = listOf(ItemEntry(), ItemEntry())
    // With arguments 1 and 1, DeferredAction picks items[1] from the container.
    assertSame(items[1], DeferredAction(ItemContainer(items), 1, 1).invoke())
    val holder = LazyTypeHolder { TypeRef(typeOf<Map<String, List<*>>>()) }
    // With arguments 0 and 2 it reads a type argument; for Map<String, List<*>> that gives String.
    assertEquals(typeOf<String>(), (DeferredAction(holder, 0, 2).invoke() as TypeRef).kType)
    // The map's second argument is List<*>. Its star projection has no type, so the same lookup
    // throws "Type argument is missing".
    val star = LazyTypeHolder { TypeRef((holder.cachedType!!.getArguments()[1].type)!!.kType) }
    assertEquals("Type argument is missing",
      runCatching { DeferredAction(star, 0, 2).invoke() }.exceptionOrNull()!!.message)
  }
}
