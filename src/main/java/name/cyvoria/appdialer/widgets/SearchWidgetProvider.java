/*
 * On each system update request, this starts SearchWidgetService, which redraws every placed
 * widget itself, so the ids passed in go unused.
 */
package name.cyvoria.appdialer.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home-screen search widget; SearchWidgetService draws it.
 */
public class SearchWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SearchWidgetService.requestUpdate(context);
    }
}
