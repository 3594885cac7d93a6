/*
 * Runs one of several small suspend bodies, picked by kind, each working on the captured object
 * and written as a state machine over label. Each body starts at label 0 and records its next
 * resume point in label before calling a suspending operation, passing this as the continuation.
 * It then either returns COROUTINE_SUSPENDED up the chain or finishes with a value. invoke never
 * runs the receiver itself: it has create build a fresh instance bound to the caller's
 * continuation, so every call starts from label 0. The bodies remove migrated SharedPreferences
 * keys, trigger a haptic selection, wrap loaded font or image bytes for Rive, read the first value
 * of Rive view model property flows, write a loaded text and time pair to a sink, or park until a
 * stored continuation is resumed.
 */
package unnamed

import com.jalderix.nitro.rive.HybridFallbackFont
import com.jalderix.nitro.rive.HybridRiveImage
import com.jalderix.nitro.rive.HybridRiveView
import com.jalderix.nitro.rive.HybridViewModelBooleanProperty
import com.jalderix.nitro.rive.HybridViewModelColorProperty
import com.jalderix.nitro.rive.HybridViewModelEnumProperty
import com.jalderix.nitro.rive.HybridViewModelListProperty
import com.jalderix.nitro.rive.HybridViewModelNumberProperty
import com.jalderix.nitro.rive.HybridViewModelStringProperty

import expo.modules.haptics.HapticsModule

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Several single-argument suspend lambdas share this class; [kind] selects the body and
// [captured] holds the value that body works on.
class MultiCaseSuspendLambda(
    @JvmField val captured: Any?,
    completion: Continuation<Any?>?,
    @JvmField val kind: Int,
) : BaseSuspendLambda(1, completion), (Any?) -> Any? {

    // 0 = not started, 1 or 2 = resumed after the matching suspension point
    @JvmField
    var label: Int = 0

    /**
     * Copies captured into a new instance with the same kind and the given completion. The cast
     * checks captured against the type that kind's body later casts it to, so a mismatched pair
     * throws ClassCastException here, before any work starts. Any kind outside 0 to 15 is rebuilt
     * as kind 16 and must capture a CancellableHolder.
     */
    override fun create(completion: Continuation<Any?>): Continuation<Any?> {
        return when (kind) {
            0 -> MultiCaseSuspendLambda(captured as PreferenceMigrator, completion, 0)
            1 -> MultiCaseSuspendLambda(captured as SuspendAction, completion, 1)
            2 -> MultiCaseSuspendLambda(captured as HapticsModule, completion, 2)
            3 -> MultiCaseSuspendLambda(captured as String, completion, 3)
            4 -> MultiCaseSuspendLambda(captured as ImageSource, completion, 4)
            5 -> MultiCaseSuspendLambda(captured as HybridRiveView, completion, 5)
            6 -> MultiCaseSuspendLambda(captured as HybridViewModelBooleanProperty, completion, 6)
            7 -> MultiCaseSuspendLambda(captured as HybridViewModelColorProperty, completion, 7)
            8 -> MultiCaseSuspendLambda(captured as HybridViewModelEnumProperty, completion, 8)
            9 -> MultiCaseSuspendLambda(captured as HybridViewModelListProperty, completion, 9)
            10 -> MultiCaseSuspendLambda(captured as HybridViewModelNumberProperty, completion, 10)
            11 -> MultiCaseSuspendLambda(captured as HybridViewModelStringProperty, completion, 11)
            12 -> MultiCaseSuspendLambda(captured as ColumnNamesSource, completion, 12)
            13 -> MultiCaseSuspendLambda(captured as SuspendTask, completion, 13)
            14 -> MultiCaseSuspendLambda(captured as RiveViewModelController, completion, 14)
            15 -> MultiCaseSuspendLambda(captured as ResultLoader, completion, 15)
            else -> MultiCaseSuspendLambda(captured as CancellableHolder, completion, 16)
        }
    }

    /**
     * p1 is the caller's continuation. The fresh copy runs with Unit as its first result, and
     * whatever it returns goes straight back, either the body's value or the suspension marker.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? =
        (create(p1 as Continuation<Any?>) as MultiCaseSuspendLambda).invokeSuspend(Unit)

    /**
     * result is Unit on the first run, or the value or failure delivered when a suspended call
     * resumes this continuation. Each branch reads label to decide whether to start work or
     * continue after a suspension point.
     */
    override fun invokeSuspend(result: Any?): Any? {
        var current = result
        // Results of suspending calls are compared to this marker by identity, never by equality.
        val suspended = COROUTINE_SUSPENDED
        when (kind) {
            // This body calls no suspending function, so it finishes on its first run. label is
            // still set to 1 before the work, so a stray resume only rechecks the result and
            // returns Unit without deleting anything again.
            0 -> {
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        // label values beyond the body's known resume points are rejected here,
                        // and the branch yields null.
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(current)
                } else {
                    ResultChecks.throwOnFailure(current)
                    val migrator = captured as PreferenceMigrator
                    label = 1
                    val editor = migrator.preferences.value.edit()
                    val oldKeys = migrator.keysToMigrate
                    // A null keysToMigrate list clears every entry in the preferences; otherwise
                    // only the listed keys are removed.
                    if (oldKeys == null) {
                        editor.clear()
                    } else {
                        for (key in oldKeys) {
                            editor.remove(key)
                        }
                    }
                    // commit writes synchronously and returns false on failure. The failure is
                    // reported through StorageErrors.raise, and the body stops before the clear
                    // step or emptying oldKeys.
                    if (!editor.commit()) {
                        StorageErrors.raise("Unable to delete migrated keys from SharedPreferences.")
                        return null
                    }
                    // The prefsName cleanup runs only when nothing is left after the removal and a
                    // context is present. A null context skips it, even when the preferences are
                    // empty.
                    if (migrator.preferences.value.all.isEmpty()) {
                        val context = migrator.context
                        if (context != null) {
                            PreferenceClearer.clear(context, migrator.prefsName)
                        }
                    }
                    // The key list is emptied only after a successful commit. A null list is left
                    // untouched.
                    oldKeys?.clear()
                }
                return Unit
            }
            // Whatever action.invoke returns is returned unchanged, including the suspension
            // marker. A later resume with label 1 returns the delivered value as current.
            1 -> {
                val step = label
                if (step != 0) {
                    if (step == 1) {
                        ResultChecks.throwOnFailure(current)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        // An unexpected label makes this branch return null instead of a result.
                        current = null
                    }
                } else {
                    ResultChecks.throwOnFailure(current)
                    val action = captured as SuspendAction
                    label = 1
                    current = action.invoke(this)
                }
                return current
            }
            2 -> {
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(current)
                } else {
                    ResultChecks.throwOnFailure(current)
                    val module = captured as HapticsModule
                    label = 1
                    // Only the marker is checked. Any other value returned by selectionAsync is
                    // dropped, and the body completes with Unit.
                    if (module.selectionAsync(this) === suspended) return suspended
                }
                return Unit
            }
            3 -> {
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(current)
                } else {
                    ResultChecks.throwOnFailure(current)
                    // The FontUtils block built from the captured string runs on the IO
                    // dispatcher. The bytes it yields, right away or after a resume, become a
                    // HybridFallbackFont.
                    val dispatcher = IoDispatcher.instance
                    val block = FontUtils(2, captured as String, null)
                    label = 1
                    current = CoroutineRunner.withContext(dispatcher, block, this)
                    if (current === suspended) return suspended
                }
                // Both the direct path and the label 1 resume reach this cast with the withContext
                // result. A result that is not a ByteArray throws ClassCastException.
                return HybridFallbackFont(current as ByteArray)
            }
            4 -> {
                val source = captured as ImageSource
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(current)
                } else {
                    ResultChecks.throwOnFailure(current)
                    // The source supplies its own loader, and that loader is then handed the same
                    // source together with this continuation.
                    val loader = source.byteLoader()
                    label = 1
                    current = loader.load(source, this)
                    if (current === suspended) return suspended
                }
                // As in kind 3, the immediate and resumed paths both end here with the loaded
                // bytes.
                return HybridRiveImage(current as ByteArray)
            }
            5 -> {
                val step = label
                if (step != 0) {
                    if (step == 1) {
                        ResultChecks.throwOnFailure(current)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        current = null
                    }
                } else {
                    ResultChecks.throwOnFailure(current)
                    // Runs the RiveViewSetup block for the captured view on the main dispatcher.
                    // withContext's return value, marker included, is passed back unchanged.
                    val dispatcher = MainDispatcher.instance
                    val block = RiveViewSetup(captured as HybridRiveView, null, 12)
                    label = 1
                    current = CoroutineRunner.withContext(dispatcher, block, this)
                }
                return current
            }
            6 -> {
                val property = captured as HybridViewModelBooleanProperty
                val step = label
                if (step != 0) {
                    if (step == 1) {
                        ResultChecks.throwOnFailure(current)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        current = null
                    }
                } else {
                    ResultChecks.throwOnFailure(current)
                    // Kinds 6, 8 and 11 return collectFirst's value as is, marker included. Kinds
                    // 7, 9 and 10 must test for the marker first, because they convert the value
                    // before returning it.
                    val booleanFlow = property.instance.getBooleanFlow(property.path)
                    label = 1
                    current = FlowUtils.collectFirst(booleanFlow, this)
                }
                return current
            }
            7 -> {
                val property = captured as HybridViewModelColorProperty
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(current)
                } else {
                    ResultChecks.throwOnFailure(current)
                    val colorFlow = property.instance.getColorFlow(property.path)
                    label = 1
                    current = FlowUtils.collectFirst(colorFlow, this)
                    if (current === suspended) return suspended
                }
                // The number is cut to Int and then widened to Double. For example, 255 becomes
                // 255.0, while a Long of 2147483648 wraps to -2147483648.0.
                return (current as Number).toInt().toDouble()
            }
            8 -> {
                val property = captured as HybridViewModelEnumProperty
                val step = label
                if (step != 0) {
                    if (step == 1) {
                        ResultChecks.throwOnFailure(current)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        current = null
                    }
                } else {
                    ResultChecks.throwOnFailure(current)
                    val enumFlow = property.instance.getEnumFlow(property.path)
                    label = 1
                    current = FlowUtils.collectFirst(enumFlow, this)
                }
                return current
            }
            9 -> {
                val property = captured as HybridViewModelListProperty
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(current)
                } else {
                    ResultChecks.throwOnFailure(current)
                    val instance = property.instance
                    val path = property.path
                    label = 1
                    // Unlike the other properties, the list size comes from a suspending getter
                    // rather than a flow.
                    current = instance.getListSize(path, this)
                    if (current === suspended) return suspended
                }
                // A list size of 3 is returned as 3.0.
                return (current as Number).toInt().toDouble()
            }
            10 -> {
                val property = captured as HybridViewModelNumberProperty
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(current)
                } else {
                    ResultChecks.throwOnFailure(current)
                    val numberFlow = property.instance.getNumberFlow(property.path)
                    label = 1
                    current = FlowUtils.collectFirst(numberFlow, this)
                    if (current === suspended) return suspended
                }
                // The value passes through Float, so a Double 0.1 comes back as
                // 0.10000000149011612.
                return (current as Number).toFloat().toDouble()
            }
            11 -> {
                val property = captured as HybridViewModelStringProperty
                val step = label
                if (step != 0) {
                    if (step == 1) {
                        ResultChecks.throwOnFailure(current)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        current = null
                    }
                } else {
                    ResultChecks.throwOnFailure(current)
                    val stringFlow = property.instance.getStringFlow(property.path)
                    label = 1
                    current = FlowUtils.collectFirst(stringFlow, this)
                }
                return current
            }
            12 -> {
                val step = label
                if (step != 0) {
                    if (step == 1) {
                        ResultChecks.throwOnFailure(current)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        current = null
                    }
                } else {
                    ResultChecks.throwOnFailure(current)
                    val source = captured as ColumnNamesSource
                    label = 1
                    // Like kinds 1 and 13, this returns the call's value, or the marker, without
                    // converting it.
                    current = source.getColumnNamesAsync(this)
                }
                return current
            }
            13 -> {
                val step = label
                if (step != 0) {
                    if (step == 1) {
                        ResultChecks.throwOnFailure(current)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        current = null
                    }
                } else {
                    ResultChecks.throwOnFailure(current)
                    val task = captured as SuspendTask
                    label = 1
                    // A resume with label 1 returns the delivered value, which is the task's
                    // eventual result.
                    current = task.execute(this)
                }
                return current
            }
            14 -> {
                // Has two suspension points. A resume at label 1 falls through to the sink step; a
                // resume at label 2 skips to setting loading.
                val controller = captured as RiveViewModelController
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        if (step == 2) {
                            ResultChecks.throwOnFailure(current)
                            controller.source.loading.value = true
                            return Unit
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(current)
                } else {
                    ResultChecks.throwOnFailure(current)
                    val source = controller.source
                    label = 1
                    // Any value ensureReady returns other than the marker is discarded.
                    if (source.ensureReady() === suspended) return suspended
                }
                val sink = controller.sink
                // With no sink, the write is skipped and label stays 1. Loading is still set to
                // true afterwards.
                if (sink != null) {
                    // snapshot is called twice, so text and time come from two separate reads of
                    // the state.
                    val text = controller.source.state.snapshot().text
                    val time = controller.source.state.snapshot().time
                    label = 2
                    if (sink.write(text, time, this) === suspended) return suspended
                }
                // Every path that completes sets loading to true, whether or not a write took
                // place.
                controller.source.loading.value = true
                return Unit
            }
            15 -> {
                // Follows the same shape as kind 14: load, optionally write a pending pair, then
                // mark done.
                val loader = captured as ResultLoader
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        if (step == 2) {
                            ResultChecks.throwOnFailure(current)
                            loader.done = true
                            return Unit
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(current)
                } else {
                    ResultChecks.throwOnFailure(current)
                    label = 1
                    if (loader.load(this) === suspended) return suspended
                }
                // The pending pair is read only after load has finished. A null pair skips the
                // write, and done is still set.
                val pending = ResultLoader.pendingValue(loader)
                if (pending != null) {
                    // Both halves of the pair are cast, so a first item that is not a String or a
                    // second that is not a TimeValue throws ClassCastException.
                    val value = pending.first as String
                    val time = (pending.second as TimeValue).value
                    val sink = loader.sink
                    // A pending pair with no sink is dropped without being written.
                    if (sink != null) {
                        label = 2
                        if (sink.write(value, time, this) === suspended) return suspended
                    }
                }
                // done becomes true after the write completes or is skipped, on both the direct
                // path and the label 2 resume.
                loader.done = true
                return Unit
            }
            else -> {
                // This body parks until other code resumes the continuation it stores in the
                // holder, then completes with Unit.
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(current)
                } else {
                    ResultChecks.throwOnFailure(current)
                    val holder = captured as CancellableHolder
                    label = 1
                    // Wraps the intercepted form of this continuation, so a resume is routed
                    // through the coroutine's dispatcher. Cancellation is set up before the
                    // continuation is shared.
                    val pendingContinuation = PendingContinuation(1, ContinuationUtils.intercepted(this))
                    pendingContinuation.initCancellability()
                    val state = holder.state
                    // The flag and the stored continuation are published before getResult, so
                    // other code can see that the holder is waiting and resume it. If getResult
                    // returns anything but the marker, the body finishes with Unit at once.
                    state.flow.value = true
                    holder.continuation = pendingContinuation
                    if (pendingContinuation.getResult() === suspended) return suspended
                }
                return Unit
            }
        }
    }
}
