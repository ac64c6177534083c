/*
 * The widget server picker's view ids, named as the picker reads them (R.id of its two layouts).
 */
package shared;

import app.R;

public final class WidgetIds {
    public static final int serverList = R.id.server_list;
    public static final int emptyView = R.id.server_empty;
    public static final int serverIdText = R.id.server_id;
    public static final int serverLabelText = R.id.server_label;

    private WidgetIds() {
    }
}
