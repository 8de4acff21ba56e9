/*
 * Carries out the chosen action on a contact. DEFAULT and INFO open the platform Quick Contact
 * card; EDIT opens the contacts editor; SMS and CALL address the number held in the Extra;
 * PIN_HOME puts a Quick Contact shortcut with the contact's round icon on the home screen. The
 * card's anchor is the whole screen, so its placement does not depend on where the user tapped.
 */
package name.cyvoria.appdialer.launch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.contacts.Contact;

public class ContactLauncher implements Launcher {
    private final Context context;

    @Override
    public final void perform(Action action, Seed seed, Extra extra) {
        // LaunchManager looks up launchers by exact class, so only Contact seeds arrive here.
        Contact contact = (Contact) seed;
        switch (action) {
            case DEFAULT:
            case INFO:
                Rect bounds = this.getQuickContactRect();
                ContactsContract.QuickContact.showQuickContact(this.context, bounds, contact.getUri(), ContactsContract.QuickContact.MODE_LARGE, null);
                break;
            case EDIT:
                Intent editIntent = new Intent(Intent.ACTION_EDIT);
                // Giving the contact item MIME type with the URI lets the system route the edit to
                // a contacts editor.
                editIntent.setDataAndType(contact.getUri(), ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                this.context.startActivity(editIntent);
                break;
            case SMS:
                // SMS and CALL need an Extra whose mExtra holds the number; other actions ignore
                // extra.
                Uri smsUri = Uri.parse("smsto:" + extra.mExtra);
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                this.context.startActivity(smsIntent);
                break;
            case CALL:
                String number = extra.mExtra;
                // ACTION_CALL dials at once without the dialer's confirmation, which needs the
                // call-phone permission; a SecurityException reaches LaunchManager, which logs it.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // Encoding keeps characters such as '#' from being read as URI syntax.
                callIntent.setData(Uri.parse("tel:" + Uri.encode(number)));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                this.context.startActivity(callIntent);
                break;
            case PIN_HOME:
                Rect pinBounds = this.getQuickContactRect();
                Intent shortcutIntent = this.buildQuickContactIntent(contact.getUri(), pinBounds);
                // A blocking load through the image loader at the sync size; this thread waits
                // until the icon is ready.
                Bitmap icon = AppDialerApp.getEngine().getIconManager().loadContactIconSync(contact);
                CommonActions.pinShortcutToHome(this.context, contact.getDisplayName(), shortcutIntent, icon);
        }

    }

    public ContactLauncher(Context context) {
        this.context = context;
    }

    /**
     * Quick Contact needs an anchor rectangle; the whole display is given, so no particular view
     * anchors the card.
     */
    private Rect getQuickContactRect() {
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The shortcut cannot call showQuickContact, so this builds the intent it would send by hand:
     * the contact URI, the anchor bounds, large mode and no excluded MIME types.
     */
    private Intent buildQuickContactIntent(Uri uri, Rect bounds) {
        Intent intent = new Intent("com.android.contacts.action.QUICK_CONTACT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setData(uri);
        intent.setSourceBounds(bounds);
        intent.putExtra("mode", ContactsContract.QuickContact.MODE_LARGE);
        intent.putExtra("exclude_mimes", (String[]) null);
        return intent;
    }
}
