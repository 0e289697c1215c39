/*
 * Holds one phone number of a contact together with its display name, normalized form and type
 * label. Every string is stored non-null, as an empty string when null was passed.
 */
package com.dralevo.contactlog.contacts;

public class PhoneAccount {

    private final String _number;
    private final long _contactId;
    private final String _displayName;
    private final String _typeDes;
    private final String _normalizedNumber;

    public PhoneAccount(String number, long contactId, String displayName, String normalizedNumber, String typeDes) {
        _number = number != null ? number : "";
        _contactId = contactId;
        _displayName = displayName != null ? displayName : "";
        _normalizedNumber = normalizedNumber != null ? normalizedNumber : "";
        _typeDes = typeDes != null ? typeDes : "";

    }

    public String getNumber() {
        return _number;
    }

    public long getContactId() {
        return _contactId;
    }

    public String getDisplayName() {
        return _displayName;
    }

    /**
     * Falls back to the raw number when no normalized form was given. For example, "" and "555
     * 0100" gives "555 0100".
     */
    public String getNormalizedNumber(){
        if(_normalizedNumber.isEmpty()){
            return _number;
        }
        return _normalizedNumber;
    }

    public String getType() {
        return _typeDes;
    }

}
