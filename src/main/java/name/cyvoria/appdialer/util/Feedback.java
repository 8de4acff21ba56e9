/*
 * Opens a chooser with an email prefilled with a subject naming the app, version and keyboard
 * setting, and with the feedback_info text as the body.
 */
package name.cyvoria.appdialer.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.iab.ProHelper;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.settings.SettingsFragment;

/**
 * Helpers to send feedback from within the app
 */
public class Feedback {
    public static void sendFeedback(Context context) {
        String title = context.getString(R.string.submit);
        String subject = ProHelper.getAppName(context) + " " + SettingsFragment.getVersionName(context) + "-" + Settings.getKeyboard(context);
        // A license state of -1 adds the " (P)" marker to the subject.
        if (ProHelper.getLicenseState(context) == -1) { subject += " (P)"; }
        String content = context.getString(R.string.feedback_info);
        // The second setType replaces the first, so the chooser offers handlers for
        // message/rfc822.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"})
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, content)
                .setType("message/rfc822");
        try {
            context.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "You have no apps for sending feedback", Toast.LENGTH_SHORT).show();
        }
    }
}
