/*
 * OffsetCalculator decorator that subtracts a supplied width before delegating. The third argument
 * always loses the width, while the first loses it unless the layout is right-to-left and not
 * mirrored.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class RtlOffsetAdapter implements OffsetCalculator {
    public final Function0 widthProvider;
    public final DirectionMode layoutDirection;
    public final boolean mirrored;
    public final OffsetCalculator delegate;

    public RtlOffsetAdapter(Function0 widthProvider, DirectionMode layoutDirection, boolean mirrored, OffsetCalculator delegate) {
        this.widthProvider = widthProvider;
        this.layoutDirection = layoutDirection;
        this.mirrored = mirrored;
        this.delegate = delegate;
    }

    @Override
    public final float calculate(float f, float f2, float f3) {
        // The provider's number is truncated to an int first, so 12.7 becomes 12.
        float width = ((Number) this.widthProvider.invoke()).intValue();
        int isRtl = this.layoutDirection == DirectionMode.Rtl ? 1 : 0;
        // Only the start is shifted for right-to-left layouts unless mirrored is set
        float start = this.mirrored || isRtl == 0 ? f - width : f;
        // With width 10 and calculate(50, y, 30), an RTL, non-mirrored layout delegates (50, y,
        // 20), while LTR delegates (40, y, 20).
        return this.delegate.calculate(start, f2, f3 - width);
    }
}
