package unnamed;

import expo.modules.audio.AudioPlaylist;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Deferred call on target with index, with the action chosen by kind: 0 selects a playlist item, 1
 * fetches an item, anything else reads a type argument.
 */
public final class DeferredAction implements Function0 {
    public final Object target;
    public final int index;
    public final int kind;

    public DeferredAction(Object newTarget, int newIndex, int kind) {
        this.kind = kind;
        this.target = newTarget;
        this.index = newIndex;
    }

    @Override
    public final java.lang.Object invoke() {
        Object newTarget = this.target;
        switch (kind) {
            case 0:
                AudioPlaylist playlist = (AudioPlaylist) newTarget;
                // A negative index or one at or past the playlist size does nothing.
                if (index >= 0) {
                    if (index < playlist.getTrackCount()) {
                        playlist.ref.selectItem(index);
                    }
                } else {
                    playlist.getClass();
                }
                return Unit.INSTANCE;
            case 1:
                // A null item throws NullPointerException at getClass.
                Object item = ((ItemContainer) newTarget).getItems().get(index);
                item.getClass();
                return (ItemEntry) item;
            default:
                LazyTypeHolder kotlinJvmBinaryClass = (LazyTypeHolder) newTarget;
                // The type is computed once on first use and cached on the holder for later calls.
                if (kotlinJvmBinaryClass.cachedType == null) {
                    TypeRef capturedClass = (TypeRef) kotlinJvmBinaryClass.typeProvider.invoke();
                    kotlinJvmBinaryClass.cachedType = capturedClass;
                }
                TypeRef capturedClass2 = kotlinJvmBinaryClass.cachedType;
                capturedClass2.getClass();
                TypeRef argument = ((TypeArgument) capturedClass2.getArguments().get(index)).type;
                // A missing type argument is reported by throwing IllegalStateException.
                if (argument == null) {
                    Failures.illegalState("Type argument is missing");
                    return null;
                }
                return argument;
        }
    }
}
