/*
 * Runs one of several asynchronous module operations, chosen by opId, as a resumable state
 * machine. invoke makes a fresh instance bound to the caller's continuation and arguments, and
 * invokeSuspend either starts the operation or, once resumed, hands back its outcome. The
 * operations cover audio streams, file and directory work, file-handle reads and writes, HTTP
 * uploads and downloads, and reloads. Most pass their blocking work to the IO dispatcher or to a
 * suspending call, giving this instance as the continuation. Each start path clears arguments and
 * sets label to 1 before it can suspend, so a later resume takes the result branch instead of
 * starting the work again.
 */
package unnamed

import expo.modules.audio.AudioStream
import expo.modules.filesystem.DownloadTaskOptions
import expo.modules.filesystem.FileSystemDirectory
import expo.modules.filesystem.FileSystemDownloadTask
import expo.modules.filesystem.FileSystemFile
import expo.modules.filesystem.FileSystemFileHandle
import expo.modules.filesystem.FileSystemPath
import expo.modules.filesystem.FileSystemUploadTask
import expo.modules.filesystem.RelocationOptions
import expo.modules.filesystem.UploadTaskOptions
import expo.modules.filesystem.UploadType
import expo.modules.updates.reloadscreen.ReloadScreenOptions
import java.net.URI
import java.net.URLConnection
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okio.ByteString.Companion.encodeUtf8

/**
 * opId is fixed for the life of the instance and selects the operation; arity 3 matches the scope,
 * argument array and continuation that invoke takes.
 */
public class ModuleTaskLambda(
    arity: Int,
    completion: Continuation<Any?>?,
    val opId: Int
) : SuspendLambdaBase(arity, completion), TriFunction<TaskScope, Array<Any?>, Continuation<Any?>, Any?> {

    /**
     * This instance has no continuation, so invoke builds a separate instance for each call rather
     * than running this one.
     */
    constructor(opId: Int) : this(3, null, opId)

    /**
     * 0 means the operation has not started, and 1 means it has started and any resume carries its
     * outcome; any other value is rejected as an illegal state.
     */
    var label: Int = 0

    /**
     * Set by invoke and read by position according to opId; each start path clears it, so the
     * values are not held while the operation is suspended.
     */
    var arguments: Array<Any?>? = null

    override fun invoke(p1: TaskScope, p2: Array<Any?>, cont: Continuation<Any?>): Any? {
        // A new instance per call keeps label and arguments apart between concurrent calls, and
        // invokeSuspend(Unit) starts it at label 0.
        return ModuleTaskLambda(3, cont, opId).also { it.arguments = p2 }.invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        // Resumed after a suspension: hand on the result of the awaited step.
        if (label != 0) {
            if (label != 1) {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // A failed outcome from the awaited step is rethrown here, so the caller gets the
            // error instead of a value.
            ResultChecks.throwOnFailure(result)
            return when (opId) {
                // Audio, file reads, payload, handle reads, upload and downloads pass the awaited
                // value through; copy, move, handle write and reload complete with Unit.
                0, 1, 2, 5, 6, 7, 11, 12, 13 -> result
                else -> Unit
            }
        }
        ResultChecks.throwOnFailure(result)
        val args = arguments!!
        when (opId) {
            0 -> {
                val stream = args[0] as AudioStream
                val cancelled = args[1] as Boolean
                arguments = null
                label = 1
                // A cancelled stop goes through stopWithReason. Otherwise the capture is asked to
                // stop and finish, and completing startSignal releases anything awaiting it. Both
                // paths then run AudioStreamLambda on the IO dispatcher.
                if (cancelled) {
                    stream.stopWithReason("cancelled")
                } else {
                    val captureState = stream.captureState
                    // Both flags are set under the captureState's lock, so code holding the same
                    // lock sees them change together.
                    synchronized(captureState) {
                        captureState.stopRequested = true
                        captureState.finishRequested = true
                    }
                    stream.startSignal.complete(Unit)
                }
                val dispatcher = DispatcherHolder.defaultDispatcher
                return CoroutineRunner.withContext(IoDispatcher.INSTANCE, AudioStreamLambda(stream, null, 1), this)
            }
            1 -> {
                val file = args[0] as FileSystemFile
                val dispatcher = DispatcherHolder.defaultDispatcher
                val block = FileLambda(file, null, 0)
                arguments = null
                label = 1
                // withContext returns either the block's value or COROUTINE_SUSPENDED; in the
                // second case the value arrives later through the label 1 branch.
                return CoroutineRunner.withContext(IoDispatcher.INSTANCE, block, this)
            }
            2 -> {
                val file = args[0] as FileSystemFile
                val extension = args[1] as String
                val dispatcher = DispatcherHolder.defaultDispatcher
                val block = PayloadLambda(file, extension, null, 16)
                arguments = null
                label = 1
                return CoroutineRunner.withContext(IoDispatcher.INSTANCE, block, this)
            }
            3 -> {
                // A null third argument falls back to default RelocationOptions, and the same
                // fallback applies to the other copy and move operations.
                val options = args[2] as RelocationOptions? ?: RelocationOptions()
                val source = args[0] as FileSystemFile
                val target = args[1] as FileSystemPath
                arguments = null
                label = 1
                // If copy suspends, this instance is resumed with its outcome and the label 1
                // branch returns Unit; if it finishes at once, Unit is returned here.
                if (source.copy(target, options, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                return Unit
            }
            4 -> {
                val options = args[2] as RelocationOptions? ?: RelocationOptions()
                val source = args[0] as FileSystemFile
                val target = args[1] as FileSystemPath
                arguments = null
                label = 1
                if (source.move(target, options, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                return Unit
            }
            5 -> {
                val file = args[0] as FileSystemFile
                val dispatcher = DispatcherHolder.defaultDispatcher
                val block = FileLambda(file, null, 1)
                arguments = null
                label = 1
                return CoroutineRunner.withContext(IoDispatcher.INSTANCE, block, this)
            }
            6 -> {
                val file = args[0] as FileSystemFile
                val dispatcher = DispatcherHolder.defaultDispatcher
                val block = FileLambda(file, null, 2)
                arguments = null
                label = 1
                return CoroutineRunner.withContext(IoDispatcher.INSTANCE, block, this)
            }
            7 -> {
                val handle = args[0] as FileSystemFileHandle
                // The length may arrive as any Number subtype, so it is converted rather than cast
                // straight to Long.
                val length = (args[1] as Number).toLong()
                val dispatcher = DispatcherHolder.defaultDispatcher
                val block = FileHandleLambda(handle, length, null, 1)
                arguments = null
                label = 1
                return CoroutineRunner.withContext(IoDispatcher.INSTANCE, block, this)
            }
            8 -> {
                val handle = args[0] as FileSystemFileHandle
                val bytes = args[1] as ByteArray
                val dispatcher = DispatcherHolder.defaultDispatcher
                val block = PayloadLambda(handle, bytes, null, 17)
                arguments = null
                label = 1
                // The write yields no value, so only suspension is passed on, and Unit is returned
                // otherwise.
                if (CoroutineRunner.withContext(IoDispatcher.INSTANCE, block, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                return Unit
            }
            9 -> {
                val source = args[0] as FileSystemDirectory
                val target = args[1] as FileSystemPath
                val options = args[2] as RelocationOptions? ?: RelocationOptions()
                arguments = null
                label = 1
                if (source.copy(target, options, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                return Unit
            }
            10 -> {
                val source = args[0] as FileSystemDirectory
                val target = args[1] as FileSystemPath
                val options = args[2] as RelocationOptions? ?: RelocationOptions()
                arguments = null
                label = 1
                if (source.move(target, options, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                return Unit
            }
            11 -> {
                val uploadTask = args[0] as FileSystemUploadTask
                val uri = args[1] as String
                val file = args[2] as FileSystemFile
                val options = args[3] as UploadTaskOptions
                arguments = null
                label = 1
                // Read permission is checked and the cancelled flag reset before any network work,
                // so a cancellation from an earlier run does not carry over.
                file.validatePermission(AccessMode.READ)
                uploadTask.cancelled = false
                val nativeFile = file.javaFile
                if (!nativeFile.exists()) {
                    // A missing file fails with code 9 before any request is built.
                    throw FileOperationException("File does not exist", 9)
                }
                val body: UploadBody = when (options.uploadType) {
                    UploadType.MULTIPART -> {
                        // A random UUID gives each request its own multipart boundary.
                        val boundary = UUID.randomUUID().toString().encodeUtf8()
                        val formType = MultipartRequestBody.FORM
                        val parts = ArrayList<Any?>()
                        if (formType.type == "multipart") {
                            // Each parameter becomes a plain form field with no filename.
                            options.parameters?.forEach { key, value ->
                                parts.add(MultipartBody.Part.createFormData(key, null, value.toRequestBody(null)))
                            }
                            val filename = nativeFile.fileName ?: "upload"
                            // The MIME type falls back in order: the option, then the file's own
                            // type, then a guess from the filename, then application/octet-stream.
                            // For photo.png with neither the option nor a file type set, the type
                            // is guessed from the .png name.
                            val mimeType = options.mimeType
                                ?: nativeFile.type
                                ?: URLConnection.guessContentTypeFromName(filename)
                                ?: "application/octet-stream"
                            // The file part uses fieldName as its form name when one is given, and
                            // the filename otherwise.
                            parts.add(MultipartBody.Part.createFormData(options.fieldName ?: filename, filename, UploadBody(nativeFile, mimeType)))
                            // parts always holds at least the file part at this point.
                            if (parts.isNotEmpty()) {
                                val multipartBody = MultipartRequestBody(boundary, formType, parts.toList())
                                // Wrapping the body with UploadProgressListener ties progress
                                // reporting to uploadTask; multipart bodies pass 0 and binary
                                // bodies pass 1.
                                UploadBody(multipartBody, UploadProgressListener(uploadTask, 0))
                            } else {
                                Failures.illegalState("Multipart body must have at least one part.")
                                return null
                            }
                        } else {
                            throw IllegalArgumentException("multipart != $formType")
                            return null
                        }
                    }
                    UploadType.BINARY_CONTENT -> {
                        // A binary upload sends the raw file with no content type passed to the
                        // body.
                        val fileBody = UploadBody(nativeFile, null)
                        UploadBody(fileBody, UploadProgressListener(uploadTask, 1))
                    }
                }
                val request = Request.Builder().let { builder ->
                    builder.url(uri)
                    // Custom headers are added before the method and body are set on the builder.
                    options.headers?.forEach(builder::addHeader)
                    builder.method(options.httpMethod, body)
                    builder.build()
                }
                // The continuation is made cancellable before the call is enqueued, so the
                // callback can resume it, and a cancellation of the caller runs UploadCancelAction
                // with the task.
                val future = PendingContinuation(1, ContinuationUtils.intercepted(this)).also { it.initCancellability() }
                val completed = AtomicBoolean(false)
                val client = FileSystemUploadTask.client
                val call = HttpCall(client, request, false)
                // The live call is stored on the task so that code holding the task can reach the
                // request.
                uploadTask.call = call
                call.enqueue(UploadCallback(13, uploadTask, completed, future, false))
                future.invokeOnCancellation(UploadCancelAction(18, uploadTask))
                // getResult returns COROUTINE_SUSPENDED until the callback resumes this instance,
                // and the label 1 branch then returns the upload's value.
                return future.getResult()
            }
            12 -> {
                val task = args[0] as FileSystemDownloadTask
                val uri = args[1] as URI
                val file = args[2] as FileSystemPath
                val rangeHeader = args[3] as String
                val options = args[4] as DownloadTaskOptions?
                file.validatePermission(AccessMode.WRITE)
                arguments = null
                label = 1
                // Both flags are cleared, so a task that was paused or cancelled earlier can run
                // again.
                task.isPausing = false
                task.isCancelling = false
                // The range text must be a decimal count of bytes already written. For example,
                // "1024" sets bytesWritten to 1024 and the header to bytes=1024-, which asks the
                // server for the rest from that offset. Non-numeric text fails with code 11.
                try {
                    task.bytesWritten = java.lang.Long.parseLong(rangeHeader)
                } catch (cause: NumberFormatException) {
                    throw IndexedFileSystemException(11)
                }
                // The destination file is resolved from the given path together with the URI.
                task.destinationFile = DownloadTargets.resolve(file, uri)
                val currentPosition = task.bytesWritten
                val request = Request.Builder().let { builder ->
                    builder.url(uri.toString())
                    builder.addHeader("Range", "bytes=$currentPosition-")
                    options?.headers?.forEach(builder::addHeader)
                    builder.build()
                }
                val fileOutput = task.destinationFile
                val dispatcher = DispatcherHolder.defaultDispatcher
                // A resumed download passes true and the current offset, while the fresh download
                // below passes false and 0.
                return CoroutineRunner.withContext(IoDispatcher.INSTANCE, DownloadLambda(task, request, fileOutput, true, currentPosition, null), this)
            }
            13 -> {
                val task = args[0] as FileSystemDownloadTask
                val uri = args[1] as URI
                val file = args[2] as FileSystemPath
                val options = args[3] as DownloadTaskOptions?
                file.validatePermission(AccessMode.WRITE)
                arguments = null
                label = 1
                task.isPausing = false
                task.isCancelling = false
                // A fresh download counts from zero and sends no Range header.
                task.bytesWritten = 0L
                task.destinationFile = DownloadTargets.resolve(file, uri)
                val request = Request.Builder().let { builder ->
                    builder.url(uri.toString())
                    options?.headers?.forEach(builder::addHeader)
                    builder.build()
                }
                val fileOutput = task.destinationFile
                val dispatcher = DispatcherHolder.defaultDispatcher
                return CoroutineRunner.withContext(IoDispatcher.INSTANCE, DownloadLambda(task, request, fileOutput, false, 0L, null), this)
            }
            else -> {
                // Any opId not matched above runs a reload through the updates controller. The
                // reload-screen options are converted and applied first, but only when a reload
                // screen manager exists.
                val options = args[0] as ReloadScreenOptions
                val reloadScreenManager = UpdatesAccess.controller().reloadScreenManager()
                reloadScreenManager?.currentOptions = ReloadScreenConverter.convert(options)
                val controller = UpdatesAccess.controller()
                arguments = null
                label = 1
                if (controller.reload(this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                return Unit
            }
        }
    }
}
