/*
 * The widget server picker's layouts, named as the picker reads them (R.layout).
 */
package shared;

import app.R;

public final class WidgetLayouts {
    public static final int serverPicker = R.layout.widget_server_picker;
    public static final int serverRow = R.layout.widget_server_row;

    private WidgetLayouts() {
    }
}
