/*
 * Abstract base whose only constructor passes a Context straight to ContextComponent.
 */
package unnamed;

import android.content.Context;

public abstract class ContextBoundBase extends ContextComponent {
    public ContextBoundBase(Context context) {
        super(context);
    }
}
