// Stand-in for Media3 session internals: custom commands, media-button dispatch, the controller's thread.
package unnamed

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

class ControllerHandle

class CustomCommand(@JvmField val action: String, @JvmField val extras: Bundle) {
  /** 0 marks a custom command. */
  @JvmField val code = 0
}

class Commands(private val commands: List<CustomCommand>) {
  fun commandIterator() = commands.iterator()
}

class CommandSet(vararg commands: CustomCommand) {
  @JvmField val commands = Commands(commands.asList())

  companion object {
    @JvmField val EMPTY = CommandSet()
  }
}

object CommandUtils {
  @JvmStatic fun isPredefined(action: String) = action.startsWith("androidx.media3.session.")
}

/** A command's outcome; -100 means the session is disconnected. */
class CommandResult(@JvmField val resultCode: Int)

class ResultFuture : CompletableFuture<CommandResult>() {
  fun addListener(listener: Runnable, executor: Executor) {
    whenCompleteAsync({ _, _ -> listener.run() }, executor)
  }
}

object SameThreadExecutor : Executor {
  override fun execute(command: Runnable) = command.run()
}

class ResultLogger(private val action: String) {
  fun onResult(result: CommandResult) {
    if (result.resultCode != 0) Log.w("MediaController", "Custom command $action failed: ${result.resultCode}")
  }
}

/** Kind 0 hands the completed future's result to the logger. */
class FutureListener(private val future: ResultFuture, kind: Int, private val logger: ResultLogger) : Runnable {
  override fun run() = logger.onResult(future.get())
}

/** The link to the session; commands sent wait in [sent] for the session's answer. */
class SessionConnection(@JvmField val availableCommands: CommandSet) {
  @JvmField var connected = true
  @JvmField val sent = ArrayList<Pair<CustomCommand, ResultFuture>>()

  fun isConnected() = connected

  /**
   * Media3's controller sends a custom command to the session over its binder; this stub only
   * records it in sent, and the returned future stays pending until other code completes it.
   */
  fun sendCustomCommand(command: CustomCommand) = ResultFuture().also { sent += command to it }
}

class SessionClient(@JvmField val connection: SessionConnection) {
  /**
   * This stub requires the main looper, whereas Media3's MediaController checks against the
   * application looper it was built with, which is the main looper only by default.
   */
  fun checkThread() = check(Looper.myLooper() == Looper.getMainLooper()) { "MediaController method is called from a wrong thread." }
}

class ClientInfo

class KeyPress(@JvmField val client: ClientInfo, @JvmField val keyCode: Int)

class SessionImpl {
  @JvmField var playing = false

  fun dispatch(playerCommand: Int, task: Runnable, client: ClientInfo, fromMediaButton: Boolean) = task.run()
}

/** Kind 8 toggles play and pause. */
class KeyDispatchCommand(private val session: SessionImpl, kind: Int) : Runnable {
  override fun run() {
    session.playing = !session.playing
  }
}

class SessionController(@JvmField val sessionImpl: SessionImpl, @JvmField val handler: Handler) {
  @JvmField var released = false

  fun isReleased() = released

  /** Plain play and pause keys; toggles go through the session. */
  fun canHandle(press: KeyPress) = press.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || press.keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE

  fun dispatchKey(event: KeyEvent, doubleTap: Boolean, longPress: Boolean): Boolean {
    sessionImpl.playing = event.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
    return true
  }
}

class KeyDispatchTask(@JvmField val controller: SessionController) {
  @JvmField var pendingPress: KeyPress? = null
}
