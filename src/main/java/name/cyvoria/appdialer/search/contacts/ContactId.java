/*
 * Identifies a contact by lookup key and numeric id. Equality and hashing use the lookup key only,
 * so two ids with the same key but different numbers are equal.
 */
package name.cyvoria.appdialer.search.contacts;

import java.io.Serializable;

public class ContactId implements Serializable {
    private String mLookupKey;
    private long mId;

    ContactId() {}

    public ContactId(String lookupKey, long id) {
        mLookupKey = lookupKey;
        mId = id;
    }

    long getId() {
        return mId;
    }

    String getLookupKey() {
        return mLookupKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ContactId.class != o.getClass()) return false;

        ContactId contactId = (ContactId) o;

        return mLookupKey.equals(contactId.mLookupKey);

    }

    @Override
    public int hashCode() {
        return mLookupKey.hashCode();
    }
}
