package name.cyvoria.appdialer.ui;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import name.cyvoria.appdialer.R;

/**
 * Colours of the widget's views in the chosen theme ("light" or "warm"), by the view ids the
 * widget renderers pass.
 */
public class WidgetThemesHelper {

    private final Context context;
    private final boolean warm;

    public WidgetThemesHelper(Context context) {
        this.context = context;
        warm = "warm".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_theme", "light"));
    }

    /**
     * Key and action buttons get a background that shows the pressed state, panels a background
     * colour and every other view its text colour.
     */
    public void applyTheme(RemoteViews views, int viewId) {
        if (viewId == R.id.key_button) {
            views.setInt(viewId, "setBackgroundResource", warm ? R.drawable.widget_key_warm : R.drawable.widget_key_light);
        } else if (viewId == R.id.action_button) {
            views.setInt(viewId, "setBackgroundResource", warm ? R.drawable.widget_action_warm : R.drawable.widget_action_light);
            views.setTextColor(viewId, getThemeColor(viewId));
        } else if (viewId == R.id.numpad_panel || viewId == R.id.action_frame) {
            views.setInt(viewId, "setBackgroundColor", getThemeColor(viewId));
        } else {
            views.setTextColor(viewId, getThemeColor(viewId));
        }
    }

    public int getThemeColor(int viewId) {
        int color;
        if (viewId == R.id.key_letters) {
            color = warm ? R.color.widget_warm_letters : R.color.widget_light_letters;
        } else if (viewId == R.id.key_accents) {
            color = warm ? R.color.widget_warm_accents : R.color.widget_light_accents;
        } else if (viewId == R.id.action_button) {
            color = R.color.widget_action_text;
        } else if (viewId == R.id.numpad_panel || viewId == R.id.action_frame) {
            color = warm ? R.color.widget_warm_panel : R.color.widget_light_panel;
        } else {
            color = warm ? R.color.widget_warm_digit : R.color.widget_light_digit;
        }
        return context.getResources().getColor(color);
    }
}
