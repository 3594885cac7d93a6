// Stand-in for expo-updates' reload-screen options record (what JS passes to reloadAsync).
package expo.modules.updates.reloadscreen

class ReloadScreenOptions(val backgroundColor: String? = null, val fade: Boolean? = null)
