/*
 * Coroutine body that opens or closes an owner's start/end event pair, chosen by its state value.
 * State 0 creates a start event only when none is open and stores it on the owner; if a sink is
 * set, it also launches a task that emits the event. State 1 wraps the open start event in an end
 * event, emits it the same way and clears the owner's field. A repeated start or an end with
 * nothing open does nothing, so at most one start is open and each end refers to it.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ToggleCoroutine extends SuspendLambdaBase implements Function2 {
    public final EventNode owner;
    // 0 emits a start event, 1 emits the matching end event
    public final int state;

    public ToggleCoroutine(EventNode owner, CoroutineContinuation $completion, int state) {
        super(2, $completion);
        this.state = state;
        this.owner = owner;
    }

    @Override
    public final CoroutineContinuation create(Object value, CoroutineContinuation $completion) {
        // create and invoke build a new instance with the same owner and state for each run; any
        // state other than 0 acts as 1.
        switch (this.state) {
            case 0:
                return new ToggleCoroutine(this.owner, $completion, 0);
            default:
                return new ToggleCoroutine(this.owner, $completion, 1);
        }
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.state) {
            case 0:
                return ((ToggleCoroutine) create((CoroutineScopeHandle) p1, (CoroutineContinuation) p2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((ToggleCoroutine) create((CoroutineScopeHandle) p1, (CoroutineContinuation) p2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.state) {
            case 0:
                ResultChecks.throwOnFailure(obj);
                if (this.owner.startEvent == null) {
                    StartEvent created = new StartEvent();
                    EventSink sink = this.owner.eventSink;
                    if (sink != null) {
                        // Emission runs in a separate task launched on the owner's scope, so the
                        // field below is set without waiting for the emit.
                        CoroutineRunner.launch(this.owner.getScope(), null, null, new EmitEventTask(sink, created, null, 0), 3);
                    }
                    this.owner.startEvent = created;
                }
                return Unit.INSTANCE;
            default:
                ResultChecks.throwOnFailure(obj);
                StartEvent openStart = this.owner.startEvent;
                if (openStart != null) {
                    EndEvent endEvent = new EndEvent(openStart);
                    EventSink sink2 = this.owner.eventSink;
                    if (sink2 != null) {
                        CoroutineRunner.launch(this.owner.getScope(), null, null, new EmitEventTask(sink2, endEvent, null, 1), 3);
                    }
                    this.owner.startEvent = null;
                }
                return Unit.INSTANCE;
        }
    }
}
