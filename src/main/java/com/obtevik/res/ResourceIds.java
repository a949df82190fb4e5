package com.obtevik.res;

import com.robi.aptvnew.R;

/** Resource ids the data layer's dialogs use, taken from the app's R. */
public final class ResourceIds {
    public static final class LayoutIds {
        public static final int layout_custom_alert_dialog = R.layout.layout_custom_alert_dialog;
    }

    public static final class ViewIds {
        public static final int alert_title = R.id.alert_title;
        public static final int alert_message = R.id.alert_message;
        public static final int cancel_button = R.id.cancel_button;
        public static final int ok_button = R.id.ok_button;
        public static final int title_div = R.id.title_div;
    }

    public static final class ColorIds {
        public static final int red_highlight_color = R.color.red_highlight_color;
    }
}
