/*
 * Calls ModuleTaskLambda operations picked by integer id. They cover stopping an audio stream,
 * file reads, copies and moves, file handles, uploads, downloads and reload. op blocks on
 * runBlocking, and call hands the lambda the raw continuation through
 * suspendCoroutineUninterceptedOrReturn. An operation can therefore return its result at once or
 * suspend and resume later. A loopback MockWebServer serves queued responses in order and records
 * requests for takeRequest.
 */
package unnamed

import ai.pelravel.otterbay.MainActivity
import android.util.Base64
import expo.modules.audio.AudioStream
import expo.modules.audio.AudioStreamOptions
import expo.modules.filesystem.DownloadTaskOptions
import expo.modules.filesystem.FileSystemDirectory
import expo.modules.filesystem.FileSystemDownloadTask
import expo.modules.filesystem.FileSystemFile
import expo.modules.filesystem.FileSystemFileHandle
import expo.modules.filesystem.FileSystemUploadTask
import expo.modules.filesystem.UploadTaskOptions
import expo.modules.filesystem.UploadType
import expo.modules.updates.reloadscreen.ReloadScreenOptions
import java.io.File
import java.net.InetAddress
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.Headers.Companion.headersOf
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ModuleTaskLambdaTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Responses are served in the order they are enqueued, one per request.
   */
  private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }

  @After fun stop() = server.close()

  private fun op(id: Int, vararg args: Any?): Any? = runBlocking { call(id, *args) }

  /**
   * Arguments reach the lambda as one array; a returned value becomes the result at once, while
   * the suspension marker makes the caller wait until the continuation is resumed.
   */
  private suspend fun TaskScope.call(id: Int, vararg args: Any?): Any? =
      suspendCoroutineUninterceptedOrReturn { c -> ModuleTaskLambda(id).invoke(this, arrayOf(*args), c) }

  /**
   * Creates parent folders and overwrites any earlier file of that name.
   */
  private fun file(name: String, text: String = "hello") = File(app.filesDir, name).apply { parentFile!!.mkdirs(); writeText(text) }

  @Test
  fun streamsStopCancelledOrFinished() {
    val cancelled = AudioStream(null, AudioStreamOptions(), { _: String -> })
    // True stops with reason "cancelled"; false yields the full stopped map with reason "finished"
    // and the stream's captureId.
    assertEquals("cancelled", (op(0, cancelled, true) as Map<*, *>)["reason"])
    val finished = AudioStream(null, AudioStreamOptions(), { _: String -> })
    assertEquals(mapOf("kind" to "stopped", "captureId" to finished.captureId, "reason" to "finished"), op(0, finished, false))
    // Stopping sets both request flags and completes the start signal.
    assertTrue(finished.captureState.stopRequested && finished.captureState.finishRequested && finished.startSignal.isCompleted)
  }

  @Test
  fun filesReadAsTextBase64BytesAndDigest() {
    val f = FileSystemFile(file("a.txt"))
    assertEquals("hello", op(1, f))
    // Ids 5, 6 and 2 read the same file as Base64 without line breaks, as raw bytes, and as a
    // lowercase hex digest of the named algorithm.
    assertEquals(Base64.encodeToString("hello".toByteArray(), Base64.NO_WRAP), op(5, f))
    assertArrayEquals("hello".toByteArray(), op(6, f) as ByteArray)
    assertEquals("5d41402abc4b2a76b9719d911017c592", op(2, f, "MD5"))
  }

  @Test
  fun filesAndDirectoriesCopyAndMove() {
    val source = FileSystemFile(file("src.txt"))
    val dir = FileSystemDirectory(File(app.filesDir, "d").apply { mkdirs() })
    op(3, source, dir, null)
    assertEquals("hello", File(dir.file, "src.txt").readText())
    // Copying into a directory keeps the file name, so a second copy fails because the target now
    // exists.
    assertThrows(FileAlreadyExistsException::class.java) { op(3, source, dir, null) }
    op(4, source, FileSystemFile(File(app.filesDir, "moved.txt")), null)
    // Moving to a file path removes the old file and points source at the new one.
    assertEquals(listOf(false, "moved.txt"), listOf(File(app.filesDir, "src.txt").exists(), source.file.name))

    val target = FileSystemDirectory(File(app.filesDir, "t").apply { mkdirs() })
    // Id 9 copies d into t as t/d and leaves d in place; id 10 then moves d to e, which does not
    // exist yet, so its contents land directly in e and d is gone.
    op(9, dir, target, null)
    op(10, dir, FileSystemDirectory(File(app.filesDir, "e")), null)
    assertEquals("hello", File(app.filesDir, "t/d/src.txt").readText())
    assertEquals("hello", File(app.filesDir, "e/src.txt").readText())
    assertFalse(File(app.filesDir, "d").exists())
  }

  @Test
  fun handlesReadAndWriteFromTheirPosition() {
    val handle = FileSystemFileHandle(FileSystemFile(file("h.txt", "abcdef")))
    // Reading 3 bytes (the count is given as a Double) moves the position to 3, so writing XY
    // overwrites d and e.
    assertArrayEquals("abc".toByteArray(), op(7, handle, 3.0) as ByteArray)
    op(8, handle, "XY".toByteArray())
    assertEquals("abcXYf", File(app.filesDir, "h.txt").readText())
  }

  @Test
  fun uploadsSendMultipartOrBinaryBodiesAndReturnTheResponse() {
    val f = FileSystemFile(file("up.txt"))
    server.enqueue(MockResponse(201, headersOf("X-A", "1"), "done"))
    // Multipart sends k=v as a form field and the file under field name doc; the result maps body,
    // status and headers.
    val multipart = UploadTaskOptions(UploadType.MULTIPART, parameters = mapOf("k" to "v"), fieldName = "doc")
    val result = op(11, FileSystemUploadTask(), server.url("/u").toString(), f, multipart) as Map<*, *>
    assertEquals(listOf("done", 201, "1"), listOf(result["body"], result["status"], (result["headers"] as Map<*, *>)["X-A"]))
    val form = server.takeRequest().body!!.utf8()
    // The file part carries the original file name and a text/plain type.
    assertTrue(form.contains("name=\"k\"\r\n\r\nv\r\n") && form.contains("name=\"doc\"; filename=\"up.txt\"\r\nContent-Type: text/plain\r\n\r\nhello"))

    server.enqueue(MockResponse(200, headersOf(), "ok"))
    val task = FileSystemUploadTask()
    val progress = ArrayList<Any?>()
    task.listeners.add { _, body -> progress.add(body["bytesSent"]) }
    // Without a multipart type the file is sent as the raw body with the given method and headers,
    // and the last progress event reports all 5 bytes.
    op(11, task, server.url("/b").toString(), f, UploadTaskOptions(httpMethod = "PUT", headers = mapOf("X-B" to "2")))
    val request = server.takeRequest()
    assertEquals(listOf("PUT", "hello", "2"), listOf(request.method, request.body!!.utf8(), request.headers["X-B"]))
    assertEquals(5L, progress.last())

    // A missing source file raises FileOperationException with this message.
    val missing = assertThrows(FileOperationException::class.java) {
      op(11, FileSystemUploadTask(), server.url("/u").toString(), FileSystemFile(File(app.filesDir, "none")), multipart)
    }
    assertEquals("File does not exist", missing.message)
  }

  @Test
  fun uploadCancelledInFlightEndsAtOnce() {
    // Headers are held back 3 seconds, so the upload is still waiting when it is cancelled at 400
    // ms.
    server.enqueue(MockResponse.Builder().body("late").headersDelay(3, TimeUnit.SECONDS).build())
    val task = FileSystemUploadTask()
    val started = System.nanoTime()
    val error = runBlocking {
      val upload = async { call(11, task, server.url("/slow").toString(), FileSystemFile(file("c.txt")), UploadTaskOptions()) }
      delay(400)
      upload.cancel()
      runCatching { upload.await() }.exceptionOrNull()
    }
    assertTrue(error is CancellationException)
    // Finishing in under 2 seconds shows that cancellation does not wait for the delayed reply;
    // both the task and its HTTP call end up cancelled.
    assertTrue(System.nanoTime() - started < 2_000_000_000L)
    assertTrue(task.cancelled && task.call!!.isCanceled())
  }

  @Test
  fun downloadsStartAndResumeFromAnOffset() {
    val dir = FileSystemDirectory(app.filesDir)
    val uri = server.url("/files/data.bin").toUri()
    server.enqueue(MockResponse(200, headersOf(), "abc"))
    val task = FileSystemDownloadTask()
    // Id 13 downloads into the directory under the last URL segment and returns that path.
    assertTrue((op(13, task, uri, dir, null) as String).endsWith("/data.bin"))
    assertEquals("abc", File(app.filesDir, "data.bin").readText())

    // Drains the first request so that the next takeRequest sees the resume request.
    server.takeRequest()
    server.enqueue(MockResponse(206, headersOf(), "def"))
    // Resuming from offset "3" asks for bytes=3- with the extra header, and the 206 body is
    // appended after the existing abc.
    op(12, task, uri, dir, "3", DownloadTaskOptions(mapOf("X-C" to "3")))
    assertEquals(listOf("bytes=3-", "3"), server.takeRequest().headers.let { listOf(it["Range"], it["X-C"]) })
    assertEquals("abcdef", task.destinationFile!!.readText())
    // An offset that is not a number fails with code 11.
    assertEquals(11, assertThrows(IndexedFileSystemException::class.java) { op(12, task, uri, dir, "x", null) }.code)
  }

  @Test
  fun reloadAppliesTheReloadScreenOptions() {
    op(14, ReloadScreenOptions("#ff0000", true))
    val options = UpdatesAccess.controller().reloadScreenManager()!!.currentOptions!!
    // "#ff0000" is stored as opaque red, 0xffff0000, with fade on, and reloading starts the main
    // activity.
    assertEquals(listOf(0xffff0000.toInt(), true), listOf(options.backgroundColor, options.fade))
    assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
  }
}
