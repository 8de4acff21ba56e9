/*
 * Tests the home-screen search widget through Robolectric's widget manager. placeWidget sets the
 * keyboard through TestWorld and creates the widget, then runs the services that creation started
 * before it keeps the widget's view. press clicks one key at a time and runs the started services
 * after each click, and results reads the result labels from that same view. The tests cover the
 * numpad key labels, typing and launching a result, clearing with the action key, and the qwerty
 * rows.
 */
package name.cyvoria.appdialer.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import name.cyvoria.appdialer.Engine;
import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.TestWorld;
import name.cyvoria.appdialer.launch.LaunchData;
import name.cyvoria.appdialer.launch.LauncherActivity;
import name.cyvoria.appdialer.launch.Referrer;
import name.cyvoria.appdialer.notifications.NotificationServiceTest;
import name.cyvoria.appdialer.settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class SearchWidgetServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets its own widget manager shadow.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Read again after each press without a new getViewFor call.
     */
    private View widget;

    /** Sets the keyboard as the settings screen does, then places the widget on the home screen. */
    private void placeWidget(String keyboard) throws Exception {
        TestWorld.setUp(keyboard);
        int id = widgets.createWidget(SearchWidgetProvider.class, R.layout.widget_search);
        // Runs the services the widget's creation started, so its keys and results are filled in
        // before the view is taken.
        NotificationServiceTest.runStartedServices();
        widget = widgets.getViewFor(id);
    }

    private void press(int... keyIds) throws Exception {
        for (int keyId : keyIds) {
            widget.findViewById(keyId).performClick();
            // Each click's update is applied before the next key is pressed.
            NotificationServiceTest.runStartedServices();
        }
    }

    private List<String> results() {
        ViewGroup row = widget.findViewById(R.id.widget_results);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            labels.add(((TextView) row.getChildAt(i).findViewById(R.id.result_label)).getText().toString());
        }
        return labels;
    }

    @Test
    public void keysPressedOnTheWidgetFindAndLaunchAnApp() throws Exception {
        placeWidget(Settings.KEYBOARD_NUMPAD);
        int key = 2;
        for (int buttonId : new int[]{R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9}) {
            TextView number = widget.findViewById(buttonId).findViewById(R.id.key_number);
            // Numpad keys 2 to 9 show their own digits in that order.
            assertEquals(String.valueOf(key++), number.getText().toString());
        }
        // Before any typing the widget lists four results, the recents that the action key brings
        // back.
        assertEquals(4, results().size());

        press(R.id.btn_6, R.id.btn_2, R.id.btn_7);
        assertEquals("Google Maps", results().get(0));

        // Cleared so the next started activity is the one this click starts.
        shadowOf(app).clearNextStartedActivities();
        ((ViewGroup) widget.findViewById(R.id.widget_results)).getChildAt(0).performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        LaunchData data = (LaunchData) launch.getSerializableExtra("launch-data");
        assertEquals(Referrer.Type.WIDGET, data.referrer.mType);
        // The launch goes through LauncherActivity, and its referrer records the widget and the
        // typed digits "627".
        assertEquals("627", data.referrer.mSearchedSymbols);
    }

    @Test
    public void actionKeyClearsTheTypedKeysAndBringsBackTheRecents() throws Exception {
        placeWidget(Settings.KEYBOARD_NUMPAD);
        List<String> recents = results();
        press(R.id.btn_6, R.id.btn_2, R.id.btn_7);
        // 6-2-7 narrows the list to the single Maps result.
        assertEquals(1, results().size());

        press(R.id.action_button);
        assertEquals(recents, results());
    }

    @Test
    public void qwertyKeyboardFillsItsThreeRows() throws Exception {
        placeWidget(Settings.KEYBOARD_QWERTY);
        for (int rowId : new int[]{R.id.qwerty_row_1, R.id.qwerty_row_2, R.id.qwerty_row_3}) {
            // Each of the three qwerty rows holds more than one key.
            assertTrue(((ViewGroup) widget.findViewById(rowId)).getChildCount() > 1);
        }
        press(R.id.action_button);
        // The action key on a fresh qwerty widget leaves the four recents shown.
        assertEquals(4, results().size());
    }
}
