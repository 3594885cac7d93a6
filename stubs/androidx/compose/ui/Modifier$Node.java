// Stand-in for Compose UI's Modifier.Node: a node of the modifier chain, with its coroutine scope on the main thread.
package androidx.compose.ui;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;
import unnamed.MainDispatcher;

public abstract class Modifier$Node {
    private CoroutineScope coroutineScope;

    public final CoroutineScope getCoroutineScope() {
        if (coroutineScope == null) {
            coroutineScope = CoroutineScopeKt.CoroutineScope(MainDispatcher.instance.plus(SupervisorKt.SupervisorJob(null)));
        }
        return coroutineScope;
    }
}
