package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Composable lambdas that draw text. Kind picks the styling, and default draws a close icon
 * instead.
 */
public final class TextContentRenderer implements Function2 {

    public final String text;

    public final int kind;

    public TextContentRenderer(String text, int kind) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                ComposerScope scope = (ComposerScope) composerArg;
                int changed = (Integer) changedArg;
                // Compose changed flags: low bits equal to 2 mean nothing changed, so O may allow
                // skipping. R then skips the group.
                boolean shouldExecute = (changed & 3) != 2;
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.O(changedBit, shouldExecute)) {
                    // The style lambda is created only on first composition, when L returns the
                    // empty marker. i0 stores it so later recompositions reuse the same instance.
                    Object cached = composer.L();
                    if (cached == ComposableCache.a) {
                        cached = new LambdaHelper(8);
                        composer.i0(cached);
                    }
                    TextStyleHolder style = TextStyleFactory.a(ComposeDefaults.a, (Function1) cached);
                    // The last argument marks which parameters take defaults. 262140 is 262142
                    // minus 2, so bit 1 is cleared and the explicit style is used.
                    TextComposable.b(text, style, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262140);
                } else {
                    composer.R();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ComposerScope scope = (ComposerScope) composerArg;
                int changed = (Integer) changedArg;
                boolean shouldExecute = (changed & 3) != 2;
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.O(changedBit, shouldExecute)) {
                    String name = text;
                    // The text is drawn only when w0 is false. Each branch opens its own group key
                    // and p(false) closes either one, which keeps the groups balanced.
                    if (!StringUtils.isBlank(name)) {
                        composer.X(-327061663);
                        TextComposable.b(name, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                    } else {
                        composer.X(-1548962544);
                    }
                    composer.p(false);
                } else {
                    composer.R();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                ComposerScope scope = (ComposerScope) composerArg;
                int changed = (Integer) changedArg;
                boolean shouldExecute = (changed & 3) != 2;
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.O(changedBit, shouldExecute)) {
                    TextComposable.b(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.R();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                ComposerScope scope = (ComposerScope) composerArg;
                int changed = (Integer) changedArg;
                boolean shouldExecute = (changed & 3) != 2;
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.O(changedBit, shouldExecute)) {
                    Object cached = composer.L();
                    if (cached == ComposableCache.a) {
                        cached = new LambdaHelper(17);
                        composer.i0(cached);
                    }
                    TextStyleHolder style = TextStyleFactory.a(ComposeDefaults.a, (Function1) cached);
                    TextComposable.b(text, style, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262140);
                } else {
                    composer.R();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                ComposerScope scope = (ComposerScope) composerArg;
                int changed = (Integer) changedArg;
                boolean shouldExecute = (changed & 3) != 2;
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.O(changedBit, shouldExecute)) {
                    Object cached = composer.L();
                    if (cached == ComposableCache.a) {
                        cached = new LambdaHelper(16);
                        composer.i0(cached);
                    }
                    TextStyleHolder style = TextStyleFactory.a(ComposeDefaults.a, (Function1) cached);
                    TextComposable.b(text, style, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262140);
                } else {
                    composer.R();
                }
                return Unit.INSTANCE;
            }
            case 5: {
                ComposerScope scope = (ComposerScope) composerArg;
                int changed = (Integer) changedArg;
                boolean shouldExecute = (changed & 3) != 2;
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.O(changedBit, shouldExecute)) {
                    TextComposable.b(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.R();
                }
                return Unit.INSTANCE;
            }
            case 6: {
                ComposerScope scope = (ComposerScope) composerArg;
                int changed = (Integer) changedArg;
                boolean shouldExecute = (changed & 3) != 2;
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.O(changedBit, shouldExecute)) {
                    TextComposable.b(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.R();
                }
                return Unit.INSTANCE;
            }
            default: {
                ComposerScope scope = (ComposerScope) composerArg;
                int changed = (Integer) changedArg;
                boolean shouldExecute = (changed & 3) != 2;
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.O(changedBit, shouldExecute)) {
                    // The close icon is built once on a 24 by 24 viewport and cached in
                    // IconCache.j. Later calls reuse it.
                    ImageVector closeIcon = IconCache.j;
                    if (closeIcon == null) {
                        // h = 6.41 appears as both an x and a y coordinate in the path below.
                        float h = 6.41f;
                        ImageVectorBuilder builder = new ImageVectorBuilder("Filled.Close", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 224);
                        int vectorDefault = VectorDefaults.a;
                        SolidColorFill fill = new SolidColorFill(ColorTokens.b);
                        PathBuilder path = new PathBuilder(3, (byte) 0);
                        path.m(19.0f, h);
                        path.k(17.59f, 5.0f);
                        path.k(12.0f, 10.59f);
                        path.k(h, 5.0f);
                        path.k(5.0f, h);
                        path.k(10.59f, 12.0f);
                        path.k(5.0f, 17.59f);
                        path.k(h, 19.0f);
                        path.k(12.0f, 13.41f);
                        path.k(17.59f, 19.0f);
                        path.k(19.0f, 17.59f);
                        path.k(13.41f, 12.0f);
                        path.e();
                        ImageVectorBuilder.a(builder, path.b, 0, fill, 14336);
                        closeIcon = builder.b();
                        IconCache.j = closeIcon;
                    }
                    // Here text is handed to the icon call as its second argument rather than
                    // drawn.
                    IconComposable.a(closeIcon, text, null, 0L, composer, 0, 12);
                } else {
                    composer.R();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
