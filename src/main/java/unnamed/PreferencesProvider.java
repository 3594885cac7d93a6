/*
 * Lazily supplies one storage handle chosen by kind: a private diagnostics SharedPreferences file,
 * the v2 ETag preferences after trying to delete the older ETag file, the app's cache directory,
 * or the default SharedPreferences for any other kind. File names are built from the package name,
 * so each app gets its own files.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import kotlin.jvm.functions.Function0;

public final class PreferencesProvider implements Function0 {
    public final int kind;
    public final Context context;

    public PreferencesProvider(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences sharedPreferences = this.context.getSharedPreferences("com_revenuecat_purchases_" + this.context.getPackageName() + "_preferences_diagnostics", 0);
                return sharedPreferences;
            case 1:
                // Deletion is tried on every invoke of kind 1; a failure is only logged, so the v2
                // file is still returned.
                try {
                    Context context = this.context;
                    context.deleteSharedPreferences(context.getPackageName() + "_preferences_etags");
                } catch (Exception e) {
                    Logs.handler.error("Failed to delete the legacy ETag preferences file.", e);
                }
                SharedPreferences sharedPreferences2 = this.context.getSharedPreferences(this.context.getPackageName() + "_preferences_etags_v2", 0);
                return sharedPreferences2;
            case 2:
                return this.context.getCacheDir();
            default:
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
                return defaultSharedPreferences;
        }
    }
}
