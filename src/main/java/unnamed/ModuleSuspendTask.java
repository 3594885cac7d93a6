/*
 * Single coroutine-lambda class that packs many unrelated tasks into one type, picked by taskId
 * and kept in three untyped slots. invoke copies the task through create and runs invokeSuspend on
 * the copy. For some tasks the call's receiver becomes the copy's secondArg; the rest keep the
 * secondArg captured at construction. Each invokeSuspend branch casts the slots back to the types
 * its create branch and constructor stored, so the slot layout for a taskId must match in all
 * three places. No branch suspends: each runs to the end in one call, and task 5 blocks while it
 * waits for an image.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioRecord;
import android.widget.ImageView;

import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.audio.AudioStream;
import expo.modules.image.records.DecodeFormat;
import expo.modules.image.records.ImageLoadOptions;
import expo.modules.kotlin.jni.NativeArrayBuffer;
import expo.modules.ui.DatePickerResult;
import expo.modules.ui.state.ObservableState;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class ModuleSuspendTask extends SuspendLambdaBase implements Function2 {
    /**
     * Picks the branch in create and invokeSuspend; it is fixed for the life of the instance and
     * copied to every clone.
     */
    public final int taskId;
    public final Object firstArg;
    /**
     * Not final because create writes the call's receiver into it for tasks 0, 6, 7, 11, 12 and
     * 13; the other tasks carry a value captured at construction and passed on to each copy.
     */
    public Object secondArg;
    public final Object thirdArg;

    /**
     * Builds the image-loading task, fixing taskId at 5; the React context, the load source and
     * the load call, whose options shape the request, fill the three slots.
     */
    public ModuleSuspendTask(ReactApplicationContext context, Object source, ImageLoadCall loadCall, Continuation continuation) {
        super(2, continuation);
        this.taskId = 5;
        this.firstArg = context;
        this.secondArg = source;
        this.thirdArg = loadCall;
    }

    @Override
    public final Continuation create(Object secondArg, Continuation continuation) {
        int i = this.taskId;
        switch (i) {
            case 0: {
                TaggedCallback callback = (TaggedCallback) thirdArg;
                URL url = (URL) firstArg;
                ModuleSuspendTask task = new ModuleSuspendTask(url, callback, (Continuation) continuation, 0);
                // The four-argument constructor leaves secondArg null, so the receiver is assigned
                // right after construction.
                task.secondArg = secondArg;
                return task;
            }
            case 1:
                // Tasks 1 to 4 carry their secondArg over from this instance and never look at the
                // receiver.
                return new ModuleSuspendTask((AudioStream) this.secondArg, (IdentityHolder) firstArg, (IdentityHolder) thirdArg, (Continuation) continuation, 1);
            case 2:
                return new ModuleSuspendTask((PlayServicesClient) this.secondArg, (RequestParams) firstArg, (ResultCallback) thirdArg, (Continuation) continuation, 2);
            case 3:
                return new ModuleSuspendTask((Long) this.secondArg, (TimeSelection) firstArg, (Function1) thirdArg, (Continuation) continuation, 3);
            case 4:
                return new ModuleSuspendTask((DateRangeSelection) this.secondArg, (Long) firstArg, (Long) thirdArg, (Continuation) continuation, 4);
            case 5:
                // Task 5 goes through its public constructor, which supplies the tag itself.
                return new ModuleSuspendTask((ReactApplicationContext) firstArg, this.secondArg, (ImageLoadCall) thirdArg, (Continuation) continuation);
            case 6: {
                ModuleSuspendTask task = new ModuleSuspendTask((TargetState) firstArg, (Long) thirdArg, (Continuation) continuation, 6);
                task.secondArg = secondArg;
                return task;
            }
            case 7: {
                ModuleSuspendTask task = new ModuleSuspendTask((ValueStore) firstArg, (ValueObserver) thirdArg, (Continuation) continuation, 7);
                task.secondArg = secondArg;
                return task;
            }
            case 8:
                // Tasks 8 and 9 use the constructor that takes the continuation first and puts the
                // query engine in secondArg.
                return new ModuleSuspendTask((Continuation) continuation, (QueryEngine) this.secondArg, (String) firstArg, (String) thirdArg, 8);
            case 9:
                return new ModuleSuspendTask((Continuation) continuation, (QueryEngine) this.secondArg, (ColumnNamesSource) firstArg, (String) thirdArg, 9);
            case 10:
                return new ModuleSuspendTask((Bitmap) this.secondArg, (BitmapLoadTarget) firstArg, (ImageView) thirdArg, (Continuation) continuation, 10);
            case 11: {
                ModuleSuspendTask task = new ModuleSuspendTask((RiveStateController) firstArg, (ValueStore) thirdArg, (Continuation) continuation, 11);
                task.secondArg = secondArg;
                return task;
            }
            case 12: {
                ModuleSuspendTask task = new ModuleSuspendTask((RiveStateSource) firstArg, (ValueStore) thirdArg, (Continuation) continuation, 12);
                task.secondArg = secondArg;
                return task;
            }
            case 13: {
                ModuleSuspendTask task = new ModuleSuspendTask((ObservableState) firstArg, (ObservableState) thirdArg, (Continuation) continuation, 13);
                task.secondArg = secondArg;
                return task;
            }
            default:
                // Any unmatched taskId yields a copy tagged 14, whose slots line up with the
                // default branch of invokeSuspend.
                return new ModuleSuspendTask((IdentityHolder) this.secondArg, (TimeSelection) firstArg, (TimeSelection) thirdArg, (Continuation) continuation, 14);
        }
    }

    /**
     * Each call runs a new copy made by create, so a secondArg written for one run never reaches
     * this instance or another run. The receiver is cast to the type each task expects:
     * TargetScope for 6, String for 13, CoroutineScope otherwise.
     */
    @Override
    public final Object invoke(Object second, Object third) {
        int i = this.taskId;
        switch (i) {
            case 0:
                return ((ModuleSuspendTask) create((CoroutineScope) second, (Continuation) third)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((ModuleSuspendTask) create((CoroutineScope) second, (Continuation) third)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((ModuleSuspendTask) create((CoroutineScope) second, (Continuation) third)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((ModuleSuspendTask) create((CoroutineScope) second, (Continuation) third)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((ModuleSuspendTask) create((CoroutineScope) second, (Continuation) third)).invokeSuspend(Unit.INSTANCE);
            case 5:
                return ((ModuleSuspendTask) create((CoroutineScope) second, (Continuation) third)).invokeSuspend(Unit.INSTANCE);
            case 6:
                return ((ModuleSuspendTask) create((TargetScope) second, (Continuation) third)).invokeSuspend(Unit.INSTANCE);
            case 7:
                return ((ModuleSuspendTask) create((CoroutineScope) second, (Continuation) third)).invokeSuspend(Unit.INSTANCE);
            case 8:
                return ((ModuleSuspendTask) create((CoroutineScope) second, (Continuation) third)).invokeSuspend(Unit.INSTANCE);
            case 9:
                return ((ModuleSuspendTask) create((CoroutineScope) second, (Continuation) third)).invokeSuspend(Unit.INSTANCE);
            case 10:
                return ((ModuleSuspendTask) create((CoroutineScope) second, (Continuation) third)).invokeSuspend(Unit.INSTANCE);
            case 11:
                return ((ModuleSuspendTask) create((CoroutineScope) second, (Continuation) third)).invokeSuspend(Unit.INSTANCE);
            case 12:
                return ((ModuleSuspendTask) create((CoroutineScope) second, (Continuation) third)).invokeSuspend(Unit.INSTANCE);
            case 13:
                return ((ModuleSuspendTask) create((String) second, (Continuation) third)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((ModuleSuspendTask) create((CoroutineScope) second, (Continuation) third)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int i = this.taskId;
        switch (i) {
            // Downloads the URL in firstArg, decodes it into a Bitmap and hands it to the
            // callback. If opening, reading or decoding throws an Exception, the callback gets
            // null instead. Both calls are skipped once the scope held in secondArg is no longer
            // active.
            case 0: {
                ResultChecks.throwOnFailure(result);
                CoroutineScope scope = (CoroutineScope) this.secondArg;
                TaggedCallback callback = (TaggedCallback) this.thirdArg;
                try {
                    URL url = (URL) this.firstArg;
                    Throwable cause = null;
                    // Opening the connection and the stream happens inside the outer try, so a
                    // network failure also ends in the catch below and reports null.
                    InputStream inputStream = url.openConnection().getInputStream();
                    Bitmap decodedBitmap;
                    try {
                        decodedBitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (Throwable failure) {
                        // On a decode failure the stream is still closed, with that failure passed
                        // as the cause, before it propagates to the outer catch.
                        try {
                            throw failure;
                        } catch (Throwable rethrown) {
                            CloseableKt.closeFinally(inputStream, failure);
                            throw rethrown;
                        }
                    }
                    // On success the stream is closed with no pending cause before the bitmap is
                    // delivered.
                    CloseableKt.closeFinally(inputStream, cause);
                    // Checking the scope here means a cancelled caller never receives a late
                    // bitmap.
                    if (CoroutineScopeKt.isActive(scope)) {
                        callback.invoke(decodedBitmap);
                    }
                } catch (Exception e) {
                    if (CoroutineScopeKt.isActive(scope)) {
                        callback.invoke(null);
                        return Unit.INSTANCE;
                    }
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
            // Capture loop. It reads audio chunks from the AudioRecord in firstArg's holder, using
            // the config in thirdArg's holder. Each chunk is written to the stream's sink and sent
            // as a numbered event. The loop stops when the reader job ends, the capture finishes,
            // the state closes or a read fails.
            case 1: {
                ResultChecks.throwOnFailure(result);
                AudioStream audioStream = (AudioStream) this.secondArg;
                IdentityHolder recorderHolder = (IdentityHolder) this.firstArg;
                Object recorder = recorderHolder.value;
                // Both holders must already be filled; an empty one throws through
                // throwUninitialized with the holder's name.
                if (recorder != null) {
                    AudioRecord audioRecord = (AudioRecord) recorder;
                    Object readyConfig = ((IdentityHolder) this.thirdArg).value;
                    if (readyConfig != null) {
                        AudioCaptureConfig config = (AudioCaptureConfig) readyConfig;
                        try {
                            while (true) {
                                Job job = audioStream.readerJob;
                                // Keeps looping while there is no reader job or it is still
                                // active, and the capture state has not finished.
                                if ((job == null || job.isActive()) && !audioStream.captureState.isFinished()) {
                                    int bufferSize = config.bufferSize;
                                    // A new direct buffer in native byte order is allocated for
                                    // every read, sized to the configured buffer.
                                    ByteBuffer readBuffer = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder());
                                    int read = audioRecord.read(readBuffer, bufferSize, 0);
                                    // A read is accepted only if it is positive, fits the buffer
                                    // and holds whole frames. With 2 channels and 2 bytes per
                                    // sample, 4096 bytes passes and 4094 does not.
                                    if (read > 0 && read <= bufferSize && read % (config.channels * config.bytesPerSample) == 0) {
                                        byte[] bytes = new byte[read];
                                        // Copying from position 0 moves the read bytes into a heap
                                        // array that outlives this iteration's buffer.
                                        readBuffer.position(0);
                                        readBuffer.get(bytes);
                                        CaptureState captureState = audioStream.captureState;
                                        boolean closed;
                                        // closed is read under the capture state's lock; if
                                        // another thread closed the capture, the chunk is dropped
                                        // and the task ends.
                                        synchronized (captureState) {
                                            closed = captureState.closed;
                                        }
                                        if (closed) {
                                            return Unit.INSTANCE;
                                        }
                                        // The sink is read and written under the stream's lock. A
                                        // null sink skips the write, but the event is still sent.
                                        synchronized (audioStream.lock) {
                                            AudioSink sink = audioStream.sink;
                                            if (sink != null) {
                                                sink.write(bytes);
                                            }
                                        }
                                        CaptureState sequenceState = audioStream.captureState;
                                        Integer sequence = null;
                                        // The counter is bumped under the same lock that guards
                                        // closed. Numbers are therefore consecutive and none is
                                        // issued after closing: a counter at 4 gives this chunk 5.
                                        // A null result means the capture closed meanwhile, and
                                        // the task ends.
                                        synchronized (sequenceState) {
                                            if (!sequenceState.closed) {
                                                Integer next = sequenceState.sequence + 1;
                                                sequenceState.sequence = next;
                                                sequence = next;
                                            }
                                        }
                                        if (sequence == null) {
                                            return Unit.INSTANCE;
                                        }
                                        int sequenceNumber = sequence.intValue();
                                        // A second direct buffer, flipped so it spans exactly the
                                        // read bytes, backs the NativeArrayBuffer sent in the
                                        // event.
                                        ByteBuffer chunk = ByteBuffer.allocateDirect(read).order(ByteOrder.nativeOrder());
                                        chunk.put(bytes);
                                        chunk.flip();
                                        // timestamp is the seconds elapsed since
                                        // audioStream.startTimeNanos on the nanoTime clock:
                                        // 1,500,000,000 ns gives 1.5.
                                        Map event = MapsKt.mapOf(new Pair[]{new Pair("captureId", audioStream.captureId), new Pair("sequence", Integer.valueOf(sequenceNumber)), new Pair("data", new NativeArrayBuffer(chunk)), new Pair("sampleRate", Integer.valueOf(config.sampleRate)), new Pair("channels", Integer.valueOf(config.channels)), new Pair("timestamp", Double.valueOf((System.nanoTime() - audioStream.startTimeNanos) / 1000000000.0d))});
                                        // The event is dispatched as a separate coroutine on the
                                        // runtime's scope. With no runtime or no scope it is
                                        // dropped, though the sink already received the bytes.
                                        ModuleRuntime runtime = audioStream.getRuntime();
                                        if (runtime != null) {
                                            CoroutineScope runtimeScope = runtime.scope;
                                            if (runtimeScope != null) {
                                                CoroutineRunner.launch(runtimeScope, null, null, new EventDispatchTask(audioStream, event, null, 0), 3);
                                            }
                                        }
                                    } else {
                                        // A non-positive read stops the capture unless it has
                                        // already finished. The code -6 is reported as
                                        // mediaServicesReset and anything else as readFailed.
                                        if (read <= 0) {
                                            if (!audioStream.captureState.isFinished()) {
                                                audioStream.stopWithReason(read == -6 ? "mediaServicesReset" : "readFailed");
                                            }
                                            return Unit.INSTANCE;
                                        }
                                        // A positive read that is too large or not a whole number
                                        // of frames stops the capture with bufferDataUnavailable.
                                        audioStream.stopWithReason("bufferDataUnavailable");
                                        return Unit.INSTANCE;
                                    }
                                } else {
                                    return Unit.INSTANCE;
                                }
                            }
                        } catch (Exception e) {
                            // Any Exception inside the loop stops the capture as readFailed unless
                            // it has already finished, then ends the task.
                            if (!audioStream.captureState.isFinished()) {
                                audioStream.stopWithReason("readFailed");
                            }
                            return Unit.INSTANCE;
                        }
                    } else {
                        ObjectUtils.throwUninitialized("readyConfig");
                        throw null;
                    }
                } else {
                    ObjectUtils.throwUninitialized("readyRecorder");
                    throw null;
                }
            }
            // Builds an API call that runs ClientOperation with the request params and executes it
            // on the client held in secondArg. Success and failure both reach the result callback
            // through listeners on the default executor.
            case 2:
                ResultChecks.throwOnFailure(result);
                PlayServicesClient client = (PlayServicesClient) this.secondArg;
                RequestParams params = (RequestParams) this.firstArg;
                client.getClass();
                ApiCallBuilder builder = new ApiCallBuilder();
                builder.features = new ApiFeature[]{ApiFeatures.primaryFeature};
                builder.operation = new ClientOperation(client, params);
                builder.autoResolve = false;
                builder.methodKey = 1669;
                PendingTask pendingTask = client.execute(1, builder.build());
                ResultCallback resultCallback = (ResultCallback) this.thirdArg;
                // Success reaches resultCallback through a TaggedCallback wrapped in a
                // ListenerAdapter, while failure reaches it through a single adapter.
                TaggedCallback successCallback = new TaggedCallback(20, resultCallback);
                ListenerAdapter successListener = new ListenerAdapter(3, successCallback);
                pendingTask.getClass();
                TaskExecutor executor = DefaultExecutors.DEFAULT;
                pendingTask.addSuccessListener(executor, successListener);
                pendingTask.addFailureListener(executor, new ListenerAdapter(4, resultCallback));
                return Unit.INSTANCE;
            // Starts from the base time in secondArg, or the current time when it is null, and
            // replaces the hour and minute with the TimeSelection. The resulting epoch millis go
            // to the callback wrapped in a DatePickerResult.
            case 3:
                TimeSelection timeSelection = (TimeSelection) this.firstArg;
                ResultChecks.throwOnFailure(result);
                Calendar calendar = Calendar.getInstance();
                // Non-lenient mode makes getTime throw IllegalArgumentException for an
                // out-of-range hour or minute instead of rolling into the next day.
                calendar.setLenient(false);
                Long baseMillis = (Long) this.secondArg;
                if (baseMillis != null) {
                    calendar.setTimeInMillis(baseMillis.longValue());
                }
                // Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE. Seconds and
                // milliseconds keep the base value, so a base of 10:15:30 with 08:45 selected
                // gives 08:45:30.
                calendar.set(11, timeSelection.getHour());
                calendar.set(12, timeSelection.getMinute());
                long time = calendar.getTime().getTime();
                ((Function1) this.thirdArg).invoke(new DatePickerResult(Long.valueOf(time)));
                return Unit.INSTANCE;
            // Pushes the start and end from firstArg and thirdArg into the selection only when one
            // of them differs, so an unchanged range causes no update. A range that setSelection
            // rejects with IllegalArgumentException is ignored.
            case 4:
                DateRangeSelection dateRangeSelection = (DateRangeSelection) this.secondArg;
                Long rangeStart = (Long) this.firstArg;
                Long rangeEnd = (Long) this.thirdArg;
                ResultChecks.throwOnFailure(result);
                if (!ObjectUtils.areEqual(dateRangeSelection.getStart(), rangeStart) || !ObjectUtils.areEqual(dateRangeSelection.getEnd(), rangeEnd)) {
                    try {
                        dateRangeSelection.setSelection(rangeStart, rangeEnd);
                    } catch (IllegalArgumentException unused) {
                    }
                }
                return Unit.INSTANCE;
            // Loads the source through Glide as a Drawable with a DefaultTransformation. It forces
            // ARGB_8888 when no max size is set, adds a tint if one is given, then waits for the
            // result and returns it.
            case 5:
                ResultChecks.throwOnFailure(result);
                ImageRequestOptions glideRequest = com.bumptech.glide.Glide.with((ReactApplicationContext) this.firstArg).as(Drawable.class).load(this.secondArg);
                glideRequest.getClass();
                StrategyOption imageOptions = StrategyOptions.DEFAULT;
                ImageRequestOptions transformedRequest = glideRequest.transform(new DefaultTransformation());
                transformedRequest.transformApplied = true;
                ImageRequest imageRequest = (ImageRequest) transformedRequest;
                ImageLoadOptions imageLoadOptions = (ImageLoadOptions) ((ImageLoadCall) this.thirdArg).options;
                // Both limits must be zero or less for the format override; with maxWidth 200 and
                // maxHeight 0 the default format is kept.
                if (imageLoadOptions.getMaxWidth() <= 0 && imageLoadOptions.getMaxHeight() <= 0) {
                    ImageRequestOptions formattedRequest = imageRequest.withFormat(new FormatOption(DecodeFormat.ARGB_8888));
                    formattedRequest.getClass();
                    imageRequest = (ImageRequest) formattedRequest;
                }
                Number tintColor = imageLoadOptions.getTintColor();
                if (tintColor != null) {
                    int tint = tintColor.intValue();
                    imageRequest = imageRequest.applyOptions(new TintOptions().set(ImageOptionKeys.TINT_COLOR, new Integer(tint)));
                    imageRequest.getClass();
                }
                // get waits on the thread running this task until the load finishes.
                return imageRequest.submit(imageLoadOptions.getMaxWidth(), imageLoadOptions.getMaxHeight()).get();
            // Calls update on the TargetScope receiver with the state and Long captured in
            // firstArg and thirdArg.
            case 6:
                ResultChecks.throwOnFailure(result);
                ((TargetScope) this.secondArg).update((TargetState) this.firstArg, (Long) this.thirdArg);
                return Unit.INSTANCE;
            // Launches two ForwardingTask coroutines, variants 1 and 2, with UNDISPATCHED start in
            // the receiver scope; both use the same store and observer, and the second Job is
            // returned.
            case 7:
                ResultChecks.throwOnFailure(result);
                CoroutineScope scope2 = (CoroutineScope) this.secondArg;
                CoroutineRunner.launch(scope2, null, CoroutineStart.UNDISPATCHED, new ForwardingTask((ValueStore) this.firstArg, (ValueObserver) this.thirdArg, null, 1), 1);
                return CoroutineRunner.launch(scope2, null, CoroutineStart.UNDISPATCHED, new ForwardingTask((ValueStore) this.firstArg, (ValueObserver) this.thirdArg, null, 2), 1);
            // Runs execute on the query engine with the two strings captured in firstArg and
            // thirdArg.
            case 8:
                ResultChecks.throwOnFailure(result);
                ((QueryEngine) this.secondArg).execute((String) this.firstArg, (String) this.thirdArg);
                return Unit.INSTANCE;
            // Runs executeFor on the query engine with the column-names source and the string
            // captured in firstArg and thirdArg.
            case 9:
                ResultChecks.throwOnFailure(result);
                ((QueryEngine) this.secondArg).executeFor((ColumnNamesSource) this.firstArg, (String) this.thirdArg);
                return Unit.INSTANCE;
            // Shows the captured bitmap in the ImageView, or hands a null bitmap to the load
            // target's missing-bitmap handler.
            case 10:
                ResultChecks.throwOnFailure(result);
                Bitmap bitmap = (Bitmap) this.secondArg;
                if (bitmap != null) {
                    ((ImageView) this.thirdArg).setImageBitmap(bitmap);
                } else {
                    BitmapLoadTarget.onMissingBitmap((BitmapLoadTarget) this.firstArg);
                }
                return Unit.INSTANCE;
            // Launches three coroutines with UNDISPATCHED start in the receiver scope, all over
            // the controller's state source and the value store. The last two share one
            // TaggedRunnable built from that source and the controller.
            case 11:
                ResultChecks.throwOnFailure(result);
                CoroutineScope taskScope = (CoroutineScope) this.secondArg;
                RiveStateController controller = (RiveStateController) this.firstArg;
                RiveStateSource stateSource = controller.stateSource;
                ValueStore valueStore = (ValueStore) this.thirdArg;
                TaggedRunnable stateRunnable = new TaggedRunnable(stateSource, 17, controller);
                CoroutineStart launchMode = CoroutineStart.UNDISPATCHED;
                CoroutineRunner.launch(taskScope, null, launchMode, new StateCollectTask(stateSource, valueStore, null, 0), 1);
                CoroutineRunner.launch(taskScope, null, launchMode, new MultiArgTask(controller, stateSource, valueStore, stateRunnable, null, 22), 1);
                CoroutineRunner.launch(taskScope, null, launchMode, new TripleArgTask(stateSource, valueStore, stateRunnable, null, 20), 1);
                return Unit.INSTANCE;
            // Launches three StateCollectTask coroutines with UNDISPATCHED start over the state
            // source and value store. The first two are tagged 1 and 2; the third is built with
            // the store first. The third Job is returned.
            case 12:
                ResultChecks.throwOnFailure(result);
                CoroutineScope taskScope2 = (CoroutineScope) this.secondArg;
                CoroutineStart launchMode2 = CoroutineStart.UNDISPATCHED;
                RiveStateSource riveStateSource = (RiveStateSource) this.firstArg;
                ValueStore valueStore2 = (ValueStore) this.thirdArg;
                CoroutineRunner.launch(taskScope2, null, launchMode2, new StateCollectTask(riveStateSource, valueStore2, null, 1), 1);
                CoroutineRunner.launch(taskScope2, null, launchMode2, new StateCollectTask(riveStateSource, valueStore2, null, 2), 1);
                return CoroutineRunner.launch(taskScope2, null, launchMode2, new StateCollectTask(valueStore2, riveStateSource, null), 1);
            // Stores the received string, then sets the selection state to an empty range at its
            // end: text "abc" gives start 3 and end 3.
            case 13:
                String text = (String) this.secondArg;
                ResultChecks.throwOnFailure(result);
                ((ObservableState) this.firstArg).setValue(text);
                ((ObservableState) this.thirdArg).setValue(MapsKt.mapOf(new Pair[]{new Pair("start", new Integer(text.length())), new Pair("end", new Integer(text.length()))}));
                return Unit.INSTANCE;
            // Skips the first run. The selected hour and minute are copied into the setter only
            // when the flag holder already holds TRUE, and the flag is then set to TRUE. Because
            // create passes this same holder to every copy, the second and later runs copy.
            default:
                TimeSelection selectedTime = (TimeSelection) this.thirdArg;
                TimeSelection timeSetter = (TimeSelection) this.firstArg;
                ResultChecks.throwOnFailure(result);
                IdentityHolder flagHolder = (IdentityHolder) this.secondArg;
                if (ObjectUtils.areEqual(flagHolder.value, Boolean.TRUE)) {
                    timeSetter.setHour(selectedTime.getHour());
                    timeSetter.setMinute(selectedTime.getMinute());
                }
                flagHolder.value = Boolean.TRUE;
                return Unit.INSTANCE;
        }
    }

    /**
     * Used by tasks 8 and 9: the query engine goes in secondArg, the table or column-names source
     * in firstArg and the string in thirdArg.
     */
    public ModuleSuspendTask(Continuation continuation, QueryEngine queryEngine, Object table, String column, int taskId) {
        super(2, continuation);
        this.taskId = taskId;
        this.secondArg = queryEngine;
        this.firstArg = table;
        this.thirdArg = column;
    }

    /**
     * Leaves secondArg null; create fills it with the receiver right after for tasks 0, 6, 7, 11,
     * 12 and 13.
     */
    public ModuleSuspendTask(Object firstArg, Object thirdArg, Continuation continuation, int tag) {
        super(2, continuation);
        this.taskId = tag;
        this.firstArg = firstArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Sets all three slots, for tasks whose secondArg is fixed at construction rather than taken
     * from the receiver.
     */
    public ModuleSuspendTask(Object secondArg, Object firstArg, Object thirdArg, Continuation continuation, int tag) {
        super(2, continuation);
        this.taskId = tag;
        this.secondArg = secondArg;
        this.firstArg = firstArg;
        this.thirdArg = thirdArg;
    }
}
