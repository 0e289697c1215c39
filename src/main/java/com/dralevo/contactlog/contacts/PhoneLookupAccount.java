/*
 * Holds one contact that matches a looked-up number: name, number, contact id, photo URI, starred
 * flag and phone type. The constructor maps a null name or number to an empty string, a null
 * starred flag to false and a null type to `TYPE_OTHER`. The photo URI may stay null.
 */
package com.dralevo.contactlog.contacts;

import android.provider.ContactsContract;

public class PhoneLookupAccount {
    private static final Integer TYPE_CONFERENCE = -1;
    /**
     * Marker entry with type -1, contact id -1 and an empty number. Callers can recognize it by
     * its type of -1.
     */
    public static PhoneLookupAccount CONFERENCE = new PhoneLookupAccount(
            "Conference", null, -1, null, null, TYPE_CONFERENCE);

    private final String _number;
    private final String _name;
    private final long _contactId;
    private final String _photoUri;
    private final boolean _isStarred;
    private final int _type;

    public PhoneLookupAccount(String name, String number, long contactId, String photoUri,
                              Boolean isStarred, Integer type) {
        _name = name != null ? name : "";
        _number = number != null ? number : "";
        _photoUri = photoUri;
        _contactId = contactId;
        _isStarred = isStarred != null ? isStarred : false;
        _type = type != null ? type : ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
    }

    public int getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    public String getNumber() {
        return _number;
    }

    public long getContactId() {
        return _contactId;
    }

    public String getPhotoUri() {
        return _photoUri;
    }

    public boolean getIsStarred() {
        return _isStarred;
    }

}
