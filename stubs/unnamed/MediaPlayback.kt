// Stand-in for Media3 playback internals: audio-track release, media event dispatch, the analytics period queue.
package unnamed

import java.util.concurrent.ExecutorService

/** Shared state of the background AudioTrack releases. */
object AudioTrackReleaser {
  @JvmField val releaseLock = Any()
  @JvmField var pendingReleaseCount = 0
  @JvmField var releaseExecutor: ExecutorService? = null
}

fun interface ReleaseListener {
  fun onAudioTrackReleased()
}

/** Kind 9 tells a release listener that its track is released. */
class ListenerRunnable(private val kind: Int, private val target: Any?) : Runnable {
  override fun run() {
    if (kind == 9) (target as ReleaseListener).onAudioTrackReleased()
  }
}

class PeriodId

class PeriodInfo

class MediaData

/** The periods the player plays through, with the index of the current one. */
class Timeline(@JvmField val periods: List<PeriodId>, @JvmField val currentIndex: Int)

interface MediaEventListener {
  fun onError(windowIndex: Int, periodId: PeriodId?, error: Exception)

  fun onData(windowIndex: Int, periodId: PeriodId?, data: MediaData)
}

class ListenerEntry(@JvmField val windowIndex: Int, @JvmField val periodId: PeriodId?)

fun interface PlayerState {
  fun currentTimeline(): Timeline
}

/** The analytics collector: keeps every forwarded event with its window and period. */
class EventForwarder(@JvmField val player: PlayerState) : MediaEventListener {
  @JvmField val periodTracker = PeriodQueueTracker()
  @JvmField val events = ArrayList<Triple<Int, PeriodId?, Any>>()

  override fun onError(windowIndex: Int, periodId: PeriodId?, error: Exception) {
    events += Triple(windowIndex, periodId, error)
  }

  override fun onData(windowIndex: Int, periodId: PeriodId?, data: MediaData) {
    events += Triple(windowIndex, periodId, data)
  }
}

class EventSinkOwner(@JvmField val eventSink: Any?)

class DispatcherHandle(@JvmField val owner: EventSinkOwner)

class PlayerComponent(@JvmField val eventForwarder: EventForwarder)

class PeriodList(periods: List<PeriodId>) : ArrayList<PeriodId>(periods)

class PlaylistSource(private val periods: List<PeriodId>) {
  fun periods() = PeriodList(periods)
}

class FrozenList(periods: List<PeriodId>) : List<PeriodId> by ArrayList(periods) {
  companion object {
    @JvmStatic fun copyOf(periods: PeriodList) = FrozenList(periods)
  }
}

class PeriodQueueTracker {
  @JvmField var queue: Any? = FrozenList(emptyList())
  @JvmField var playingPeriod: Any? = null
  @JvmField var readingPeriod: Any? = null
  @JvmField var currentPeriod: Any? = null
  @JvmField var period: Any? = PeriodInfo()
  @JvmField var timeline: Timeline? = null

  fun update(timeline: Timeline) {
    this.timeline = timeline
  }

  companion object {
    /** The player's current period when the queue holds it, else the playing one. */
    @JvmStatic
    fun resolveCurrentPeriod(player: PlayerState, queue: FrozenList, playing: PeriodId?, period: PeriodInfo?): PeriodId? {
      val timeline = player.currentTimeline()
      return timeline.periods.getOrNull(timeline.currentIndex)?.takeIf { it in queue } ?: playing
    }
  }
}
