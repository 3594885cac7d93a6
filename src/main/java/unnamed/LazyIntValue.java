package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Tick source whose int comes from a supplier that is created lazily, once.
 */
public final class LazyIntValue extends TickSource {

    public final LazyHolder lazyValue;

    static {
        ConfigRegistry.listSaver(new ColorStopDelegate(7), new ColorPropertyBinder(17));
    }

    public LazyIntValue(int period, float phaseOffset, Function0 lazyInitializer) {
        super(period, phaseOffset);
        this.lazyValue = LazyFactory.z0(lazyInitializer);
    }

    @Override
    public final int resolveInt() {
        // Only creating the supplier is cached. It is invoked again on every call.
        return ((Number) ((Function0) this.lazyValue.getValue()).invoke()).intValue();
    }
}
