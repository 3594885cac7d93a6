/*
 * Supplies a no-argument callback whose result depends on kind: the app user ID read from the
 * identity manager in holder.value, or the side effects of a Function0 stored in that same field.
 * holder.value is read on every call, so a manager or callback set after construction is the one
 * used.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kinds 0 to 2 all return the identity manager's getAppUserId(). Any other kind runs holder.value
 * as a Function0.
 */
public final class IdentityCallback implements Function0 {
    public final int kind;
    public final IdentityHolder holder;

    public IdentityCallback(int kind, IdentityHolder holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                IdentityHolder ident = this.holder;
                Object manager = ident.value;
                // With no manager set, this never returns. throwUninitialized gets the field name,
                // and if it returns, throw null raises NullPointerException.
                if (manager == null) {
                    ObjectUtils.throwUninitialized("identityManager");
                    throw null;
                }
                return ((IdentityManager) manager).getAppUserId();
            }

            case 1: {
                IdentityHolder groupIdent = this.holder;
                Object manager = groupIdent.value;
                if (manager == null) {
                    ObjectUtils.throwUninitialized("identityManager");
                    throw null;
                }
                return ((IdentityManager) manager).getAppUserId();
            }

            case 2: {
                IdentityHolder peopleIdent = this.holder;
                Object manager = peopleIdent.value;
                if (manager == null) {
                    ObjectUtils.throwUninitialized("identityManager");
                    throw null;
                }
                return ((IdentityManager) manager).getAppUserId();
            }

            // A null holder.value here fails with NullPointerException, and a value that is not a
            // Function0 fails with ClassCastException. Whatever the callback returns is dropped in
            // favour of Unit.
            default: {
                IdentityHolder callback = this.holder;
                ((Function0) callback.value).invoke();
                return Unit.INSTANCE;
            }
        }
    }
}
