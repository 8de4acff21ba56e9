/*
 * Represents one phone contact as a search seed: its id, display name and a list of distinct phone
 * numbers. Identity comes only from the ContactId, so two Contacts with the same lookup key are
 * equal whatever their names or numbers.
 */
package name.cyvoria.appdialer.search.contacts;

import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import name.cyvoria.appdialer.search.Seed;

public class Contact implements Seed {

    private ContactId mContactId;
    private String mDisplayName;
    private List mPhoneNumbers = new ArrayList();

    public Contact() {
    }

    public Contact(ContactId contactId, String displayName) {
        this.mContactId = contactId;
        this.mDisplayName = displayName;
    }

    ContactId getContactId() {
        return mContactId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    void addPhoneNumber(String phoneNumber) {
        // Null numbers are skipped and exact repeats are not added twice; the same number
        // formatted differently counts as distinct.
        if (phoneNumber != null && !mPhoneNumbers.contains(phoneNumber)) {
            mPhoneNumbers.add(phoneNumber);
        }
    }

    public List getPhoneNumbersCopy() {
        return new ArrayList(mPhoneNumbers);
    }

    /**
     * Builds the lookup URI from the stored numeric id and lookup key.
     */
    public Uri getUri() {
        return ContactsContract.Contacts.getLookupUri(mContactId.getId(), mContactId.getLookupKey());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Contact.class != o.getClass()) return false;

        Contact contact = (Contact) o;

        return mContactId.equals(contact.mContactId);

    }

    @Override
    public int hashCode() {
        return mContactId.hashCode();
    }

    @Override
    public String toString() {
        return mDisplayName;
    }
}
