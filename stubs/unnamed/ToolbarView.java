// Stand-in for react-native-screens' header toolbar: its icons by item id and its menu.
package unnamed;

import java.util.Collections;
import java.util.Map;

public class ToolbarView {
    public Map icons = Collections.emptyMap();
    public boolean updating;
    /** The menu the toolbar shows since its last refresh. */
    public ToolbarMenu shown;
    private ToolbarMenu toolbarMenu;

    public ToolbarView(ToolbarMenu menu) {
        toolbarMenu = menu;
    }

    public ToolbarMenu getToolbarMenu() {
        return toolbarMenu;
    }

    public void setToolbarMenu$react_native_screens_release(ToolbarMenu menu) {
        toolbarMenu = menu;
    }

    public void refresh() {
        shown = toolbarMenu;
    }
}
