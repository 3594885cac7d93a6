/*
 * Robolectric tests for three small helpers that are built around the test application or an
 * IdentityHolder. PreferencesProvider returns, depending on its integer kind, a SharedPreferences
 * store, the cache directory or the default preferences. IdentityCallback reads through a shared
 * IdentityHolder, which holds either an IdentityManager or a plain function.
 * PackagePurchaseReference is a two-string value type. The preference checks read the stores back
 * through the platform's own getSharedPreferences, so they test where the data actually lands.
 */
package unnamed

import android.content.SharedPreferences
import android.preference.PreferenceManager
import java.io.File
import kotlin.UninitializedPropertyAccessException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PurchasesHelpersTest {
  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun preferencesProviderOpensEachStoreAndDropsTheLegacyEtagFile() {
    val pkg = app.packageName
    // Seeds the old etag store so that the provider has an on-disk file to remove; commit() writes
    // synchronously, so the XML exists before the provider runs.
    app.getSharedPreferences("${pkg}_preferences_etags", 0).edit().putString("etag", "x").commit()
    // The platform keeps each SharedPreferences store as an XML file under dataDir/shared_prefs,
    // so this is the file behind the old store.
    val legacy = File(app.dataDir, "shared_prefs/${pkg}_preferences_etags.xml")
    // Kind 1 is the etag store, and opening it is what deletes the old file.
    val etags = PreferencesProvider(app, 1).invoke() as SharedPreferences
    assertFalse(legacy.exists())
    etags.edit().putString("etag", "v2").commit()
    // Writes through the returned store land in the store with the _v2 suffix, not in the old
    // name.
    assertEquals("v2", app.getSharedPreferences("${pkg}_preferences_etags_v2", 0).getString("etag", null))

    (PreferencesProvider(app, 0).invoke() as SharedPreferences).edit().putInt("n", 3).commit()
    // Kind 0 is a separate diagnostics store whose name is prefixed and carries the package name.
    assertEquals(3, app.getSharedPreferences("com_revenuecat_purchases_${pkg}_preferences_diagnostics", 0).getInt("n", 0))
    // Kind 2 returns a directory rather than a preferences store, which is why the result is cast
    // only where a store is expected.
    assertEquals(app.cacheDir, PreferencesProvider(app, 2).invoke())
    // Kind 5 hands back the very instance that PreferenceManager caches for the default store.
    assertSame(PreferenceManager.getDefaultSharedPreferences(app), PreferencesProvider(app, 5).invoke())
  }

  @Test
  fun identityCallbackReadsTheAppUserIdOrRunsTheCapturedCallback() {
    val holder = IdentityHolder()
    holder.value = IdentityManager(AuthConfig(false), "user-7", false)
    // Kinds 0, 1 and 2 all resolve to the manager's app user id.
    for (kind in 0..2) assertEquals("user-7", IdentityCallback(kind, holder).invoke())

    var ran = 0
    // The holder is untyped enough to take a lambda in place of a manager; kind 3 runs whatever
    // function it holds.
    holder.value = { ran++ }
    // Kind 3 returns the function's own result, here Unit, and the counter shows it ran exactly
    // once.
    assertEquals(Unit, IdentityCallback(3, holder).invoke())
    assertEquals(1, ran)
  }

  @Test(expected = UninitializedPropertyAccessException::class)
  fun identityCallbackWithoutAManagerThrows() {
    // A fresh holder has no value assigned, so reading it throws
    // UninitializedPropertyAccessException instead of returning null.
    IdentityCallback(1, IdentityHolder()).invoke()
  }

  @Test
  fun packagePurchaseReferenceComparesHashesAndPrintsBothIdentifiers() {
    val ref = PackagePurchaseReference("default", "monthly")
    assertEquals(ref, PackagePurchaseReference("default", "monthly"))
    // The hash combines both identifiers as offering.hashCode() * 31 + package.hashCode(), so
    // changing either one changes the result.
    assertEquals("default".hashCode() * 31 + "monthly".hashCode(), ref.hashCode())
    assertNotEquals(ref, PackagePurchaseReference("default", "annual"))
    assertNotEquals(ref, PackagePurchaseReference("promo", "monthly"))
    assertEquals("PackagePurchaseReference(offeringIdentifier=default, packageIdentifier=monthly)", ref.toString())
  }
}
