package name.cyvoria.appdialer.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Serves a contact uri with the contact's photo or, for a contact without one, with a round icon
 * of the display name drawn by RoundIconGenerator, encoded as PNG. Other uris load as usual.
 */
public class ContactAwareDownloader extends BaseImageDownloader {
    private final RoundIconGenerator iconGenerator;

    public ContactAwareDownloader(Context context) {
        super(context);
        this.iconGenerator = new RoundIconGenerator(context);
    }

    @Override
    protected InputStream getStreamFromContent(String imageUri, Object extra) throws FileNotFoundException {
        if (!imageUri.startsWith(ContactsContract.AUTHORITY_URI.toString())) {
            return super.getStreamFromContent(imageUri, extra);
        }
        InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(), Uri.parse(imageUri), true);
        if (photo != null || !(extra instanceof ContactExtra)) {
            return photo;
        }
        ContactExtra contact = (ContactExtra) extra;
        Bitmap icon = iconGenerator.createIcon(contact.displayName, contact.size);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        return new ByteArrayInputStream(png.toByteArray());
    }

    /**
     * What the downloader needs to draw a contact's icon: the name and the icon's side in pixels.
     */
    public static class ContactExtra {
        final String displayName;
        final int size;

        public ContactExtra(String displayName, int size) {
            this.displayName = displayName;
            this.size = size;
        }
    }
}
