/*
 * Continuation frame that re-enters StateOwner.handleState when resumed, passing itself so the
 * owner can carry on with its suspended call.
 */
package unnamed;

public final class OwnerContinuation extends ContinuationFrame {
    public int flags;
    public final StateOwner owner;
    public Object result;
    public StateEntry pendingState;

    public OwnerContinuation(StateOwner owner, ContinuationFrame completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing Integer.MIN_VALUE sets bit 31 and keeps the other flag bits.
        this.flags |= Integer.MIN_VALUE;
        return owner.handleState((StateEntry) null, false, (ContinuationFrame) this);
    }
}
