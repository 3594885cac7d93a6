/*
 * Renders one text-based composable body, chosen by kind, as a two-argument lambda that takes the
 * composer and the changed flags. Every kind first asks the composer whether it must run, and
 * otherwise skips to the group end. Kinds 0, 3 and 4 draw the text under a semantics modifier
 * built from a remembered LambdaHelper. Kind 1 draws it only when it is not blank, and kinds 2, 5
 * and 6 draw it plainly. Any other kind draws a close icon that is built once and shared through
 * IconCache, and passes the text along with it.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TextContentRenderer implements Function2 {

    /**
     * The string each kind renders. The default kind passes it to Icon instead of Text.
     */
    public final String text;

    /**
     * Selects the branch in invoke. Values 0 to 6 have their own cases, and any other value draws
     * the icon.
     */
    public final int kind;

    public TextContentRenderer(String text, int kind) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (kind) {
            case 0: {
                ComposerScope scope = (ComposerScope) composerArg;
                // changedArg must be a non-null Integer. It is unboxed here, and a null fails with
                // NullPointerException.
                int changed = (Integer) changedArg;
                // Compose changed flags: low bits equal to 2 mean nothing changed, so shouldExecute may
                // allow skipping. skipToGroupEnd then skips the group.
                boolean shouldExecute = (changed & 3) != 2;
                // Worked example: changed = 6 gives 6 & 3 = 2, so shouldExecute is false and
                // changedBit is 0. changed = 1 gives true and 1.
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.shouldExecute(changedBit, shouldExecute)) {
                    // The style lambda is created only on first composition, when rememberedValue
                    // returns the empty marker. updateRememberedValue stores it so later
                    // recompositions reuse the same instance.
                    Object cached = composer.rememberedValue();
                    if (cached == ComposableCache.Empty) {
                        cached = new LambdaHelper(8);
                        composer.updateRememberedValue(cached);
                    }
                    // semantics is called on every run that is not skipped, always with the same
                    // remembered lambda instance.
                    TextStyleHolder style = TextStyleFactory.semantics(ComposeDefaults.Modifier, (Function1) cached);
                    // The final constant is 262140 here, where a style is passed, and 262142 in
                    // the calls that pass null for the style.
                    TextComposable.Text(text, style, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262140);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ComposerScope scope = (ComposerScope) composerArg;
                int changed = (Integer) changedArg;
                boolean shouldExecute = (changed & 3) != 2;
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.shouldExecute(changedBit, shouldExecute)) {
                    String name = text;
                    // The text is drawn only when isBlank is false. Each branch opens its own group key
                    // and end(false) closes either one, which keeps the groups balanced.
                    if (!StringUtils.isBlank(name)) {
                        composer.startReplaceGroup(-327061663);
                        TextComposable.Text(name, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                    } else {
                        composer.startReplaceGroup(-1548962544);
                    }
                    composer.end(false);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                ComposerScope scope = (ComposerScope) composerArg;
                int changed = (Integer) changedArg;
                boolean shouldExecute = (changed & 3) != 2;
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.shouldExecute(changedBit, shouldExecute)) {
                    TextComposable.Text(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            // Same as kind 0, except the remembered lambda is LambdaHelper(17). Kind 4 uses
            // LambdaHelper(16).
            case 3: {
                ComposerScope scope = (ComposerScope) composerArg;
                int changed = (Integer) changedArg;
                boolean shouldExecute = (changed & 3) != 2;
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.shouldExecute(changedBit, shouldExecute)) {
                    Object cached = composer.rememberedValue();
                    if (cached == ComposableCache.Empty) {
                        cached = new LambdaHelper(17);
                        composer.updateRememberedValue(cached);
                    }
                    TextStyleHolder style = TextStyleFactory.semantics(ComposeDefaults.Modifier, (Function1) cached);
                    TextComposable.Text(text, style, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262140);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                ComposerScope scope = (ComposerScope) composerArg;
                int changed = (Integer) changedArg;
                boolean shouldExecute = (changed & 3) != 2;
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.shouldExecute(changedBit, shouldExecute)) {
                    Object cached = composer.rememberedValue();
                    if (cached == ComposableCache.Empty) {
                        cached = new LambdaHelper(16);
                        composer.updateRememberedValue(cached);
                    }
                    TextStyleHolder style = TextStyleFactory.semantics(ComposeDefaults.Modifier, (Function1) cached);
                    TextComposable.Text(text, style, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262140);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            // Kinds 2, 5 and 6 run the same body: the text with no style, no remembered value and
            // no group of their own.
            case 5: {
                ComposerScope scope = (ComposerScope) composerArg;
                int changed = (Integer) changedArg;
                boolean shouldExecute = (changed & 3) != 2;
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.shouldExecute(changedBit, shouldExecute)) {
                    TextComposable.Text(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 6: {
                ComposerScope scope = (ComposerScope) composerArg;
                int changed = (Integer) changedArg;
                boolean shouldExecute = (changed & 3) != 2;
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.shouldExecute(changedBit, shouldExecute)) {
                    TextComposable.Text(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            // Any kind above 6 or below 0 comes here.
            default: {
                ComposerScope scope = (ComposerScope) composerArg;
                int changed = (Integer) changedArg;
                boolean shouldExecute = (changed & 3) != 2;
                int changedBit = changed & 1;
                ComposerImpl composer = (ComposerImpl) scope;
                if (composer.shouldExecute(changedBit, shouldExecute)) {
                    // The close icon is built once on a 24 by 24 viewport and cached in
                    // IconCache.filledClose. Later calls reuse it.
                    ImageVector closeIcon = IconCache.filledClose;
                    if (closeIcon == null) {
                        // h = 6.41 is 5 + 1.41. The other odd values are 17.59 = 19 - 1.41, 10.59
                        // = 12 - 1.41 and 13.41 = 12 + 1.41, so the outline is symmetric about the
                        // viewport centre (12, 12).
                        float h = 6.41f;
                        ImageVectorBuilder builder = new ImageVectorBuilder("Filled.Close", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 224);
                        int vectorDefault = VectorDefaults.DefaultFillType;
                        SolidColorFill fill = new SolidColorFill(ColorTokens.Black);
                        PathBuilder path = new PathBuilder(3, (byte) 0);
                        // The twelve points trace the outline of two diagonal bars crossing at
                        // (12, 12), and close joins (13.41, 12) back to the start.
                        path.moveTo(19.0f, h);
                        path.lineTo(17.59f, 5.0f);
                        path.lineTo(12.0f, 10.59f);
                        path.lineTo(h, 5.0f);
                        path.lineTo(5.0f, h);
                        path.lineTo(10.59f, 12.0f);
                        path.lineTo(5.0f, 17.59f);
                        path.lineTo(h, 19.0f);
                        path.lineTo(12.0f, 13.41f);
                        path.lineTo(17.59f, 19.0f);
                        path.lineTo(19.0f, 17.59f);
                        path.lineTo(13.41f, 12.0f);
                        path.close();
                        // The path nodes are added with the solid black fill, and build produces
                        // the ImageVector that is cached and drawn.
                        ImageVectorBuilder.addPath(builder, path.nodes, 0, fill, 14336);
                        closeIcon = builder.build();
                        IconCache.filledClose = closeIcon;
                    }
                    // The cached vector is drawn by Icon with the text as its second argument, on
                    // every run that is not skipped.
                    IconComposable.Icon(closeIcon, text, null, 0L, composer, 0, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
