/*
 * Zero-argument callback that captures a target and an index, and on invoke runs the action chosen
 * by kind. Kind 0 selects a playlist track and returns Unit. Kind 1 returns an item from a
 * container's list. Any other kind reads a type argument from a lazily computed type and returns
 * it.
 */
package unnamed;

import expo.modules.audio.AudioPlaylist;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeferredAction implements Function0 {
    public final Object target;
    public final int index;
    public final int kind;

    public DeferredAction(Object target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final java.lang.Object invoke() {
        Object target = this.target;
        switch (kind) {
            case 0:
                AudioPlaylist playlist = (AudioPlaylist) target;
                // Negative and too-large indexes are ignored, so selectItem only sees 0 to
                // trackCount-1; with 3 tracks, index 3 does nothing.
                if (index >= 0) {
                    if (index < playlist.getTrackCount()) {
                        playlist.ref.selectItem(index);
                    }
                } else {
                    playlist.getClass();
                }
                return Unit.INSTANCE;
            case 1:
                Object item = ((ItemContainer) target).getItems().get(index);
                item.getClass();
                return (ItemEntry) item;
            default:
                LazyTypeHolder holder = (LazyTypeHolder) target;
                // The type is computed once from typeProvider and cached on the holder, so later
                // calls with any index reuse it.
                if (holder.cachedType == null) {
                    TypeRef computed = (TypeRef) holder.typeProvider.invoke();
                    holder.cachedType = computed;
                }
                TypeRef type = holder.cachedType;
                type.getClass();
                TypeRef argument = ((TypeArgument) type.getArguments().get(index)).type;
                // A missing type argument is reported by throwing IllegalStateException.
                if (argument == null) {
                    Failures.illegalState("Type argument is missing");
                    return null;
                }
                return argument;
        }
    }
}
