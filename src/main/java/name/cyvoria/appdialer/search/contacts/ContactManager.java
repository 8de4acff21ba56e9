/*
 * Caches phone contacts keyed by ContactId, loading them from storage or the contacts provider. A
 * content observer on phone data sends an update intent. refreshContacts then queries again, diffs
 * the old and new maps under the object lock, saves, and informs the listener. When disabled,
 * getContacts returns an empty list and storage is cleared.
 */
package name.cyvoria.appdialer.search.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import name.cyvoria.appdialer.Storage;
import name.cyvoria.appdialer.search.OnIndexChangeListener;
import name.cyvoria.appdialer.update.IndexUpdateService;
import name.cyvoria.appdialer.util.Log;

public class ContactManager {

    /**
     * Maps ContactId to Contact; a refresh replaces the whole map under the lock.
     */
    private Map contactsById = new HashMap();

    private final Context context;
    private ContactObserver contentObserver;
    private OnIndexChangeListener listener;
    private boolean enabled = true;

    public ContactManager(Context context) {
        this.context = context;
    }

    public final void loadContacts() {
        if (enabled) {
            synchronized (this) {
                contactsById = Storage.loadContacts();
                // An empty stored map triggers a provider query. If that query throws
                // IllegalStateException, the error is reported and the empty map stays.
                if (contactsById.size() > 0) {
                    Log.debug("Read contacts from cache: " + contactsById.size());
                } else {
                    try {
                        contactsById = queryContacts(context);
                        Storage.saveContacts(contactsById);
                        Log.debug("Read contacts from phone db: " + contactsById.size());
                    } catch (IllegalStateException e) {
                        Crashlytics.logException(e);
                    }
                }
            }
            // Registered once per manager; it watches the phone data URI itself but not its
            // descendants.
            if (contentObserver == null) {
                contentObserver = new ContactObserver(context);
                context.getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, false, contentObserver);
            }
        }
    }

    public final synchronized Collection getContacts() {
        return !enabled ? new ArrayList() : new ArrayList(contactsById.values());
    }

    private static HashMap queryContacts(Context context) {
        HashMap contacts = new HashMap();

        // Each row is one phone number, so a contact with three numbers gives three rows, which
        // are merged here by ContactId.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        if (cursor != null) {
            try {
                int idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                int lookupKeyIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                if (cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(idIndex);
                        String lookupKey = cursor.getString(lookupKeyIndex);
                        String phoneNumber = cursor.getString(phoneIndex);

                        // The id is the phone row's _ID, but ContactId equality uses only the
                        // lookup key. The first row seen for a contact therefore supplies the id
                        // that is kept.
                        ContactId cid = new ContactId(lookupKey, id);
                        Contact contact = (Contact) contacts.get(cid);
                        if (contact == null) {
                            String name = cursor.getString(nameIndex);
                            // continue inside a do-while jumps to moveToNext, so rows of an
                            // unnamed new contact are skipped without ending the loop.
                            if (name == null)
                                continue;
                            contact = new Contact(cid, name);
                            contacts.put(cid, contact);
                        }
                        contact.addPhoneNumber(phoneNumber);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return contacts;
    }

    public final void refreshContacts() {
        if (enabled) {
            // Refresh cache
            HashMap newCache = queryContacts(context);
            // Compare new cache with old one and send update
            Set added, removed;
            synchronized (this) {
                // Contact equality is by lookup key, so a contact whose name or numbers changed is
                // in neither set, yet the new map still carries its new data.
                added = new HashSet(newCache.values());
                added.removeAll(contactsById.values());

                removed = new HashSet(contactsById.values());
                removed.removeAll(newCache.values());
                contactsById = newCache;
            }
            Storage.saveContacts(contactsById);
            if (listener != null) {
                // Notifies outside the lock with a fresh snapshot, which is empty if the manager
                // was disabled meanwhile.
                listener.onIndexChanged(added, removed, getContacts());
            }
        }
    }

    public final void setOnIndexChangeListener(OnIndexChangeListener listener) {
        this.listener = listener;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Only storage is cleared; the in-memory map stays, but getContacts hides it while
        // disabled.
        if (!this.enabled) {
            Storage.clearContacts();
        }
    }

    private static class ContactObserver extends ContentObserver {

        private final Context context;

        public ContactObserver(Context context) {
            // With no Handler, onChange is called directly on the thread that delivers the
            // notification.
            super(null);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.debug("Contacts changed");
            // Hands the refresh to IndexUpdateService through an intent instead of querying here.
            Intent intent = new Intent("name.cyvoria.appdialer.UPDATE_CONTACTS");
            IndexUpdateService.sendUpdateIntent(context, intent);
        }
    }

}
