/*
 * Holds one contact. Id, name, photo URI, lookup key and starred flag are fixed at construction,
 * while the phone and email arrays can be replaced through setters. Both constructors turn a null
 * array into an empty one, and the six-argument form always starts with no emails.
 */
package com.dralevo.contactlog.contacts;

/**
 * 用于联系人的映射类
 */
public class Contact {
    /**
     * Placeholder with id 0, empty photo URI and lookup key, and no numbers. Because it is one
     * shared static instance, calling its setters changes it for every user.
     */
    public static final Contact UNKNOWN = new Contact(0L, "Unknown", "", "", false, new PhoneAccount[0]);

    private final long _id;
    private final String _name;
    private final String _photoUri;
    private final String _lookupKey;
    private final boolean _isStarred;
    private PhoneAccount[] _phoneAccounts;
    private EmailAccount[] _emailAccounts;

    public Contact(long id, String name, String photoUri, String lookupKey, boolean isStarred, PhoneAccount[] phoneAccounts) {
        _id = id;
        _name = name;
        _photoUri = photoUri;
        _lookupKey = lookupKey;
        _isStarred = isStarred;
        _phoneAccounts = phoneAccounts != null ? phoneAccounts : new PhoneAccount[0];
        _emailAccounts = new EmailAccount[0];
    }

    public Contact(long id, String name, String photoUri, String lookupKey, boolean isStarred, PhoneAccount[] phoneAccounts, EmailAccount[] emailAccounts) {
        // Delegating reuses the null handling for phones. The empty email array set there is then
        // replaced.
        this(id, name, photoUri, lookupKey, isStarred, phoneAccounts);
        _emailAccounts = emailAccounts != null ? emailAccounts : new EmailAccount[0];
    }

    public long getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getPhotoUri() {
        return _photoUri;
    }

    public String getLookupKey() {
        return _lookupKey;
    }

    public boolean getIsStarred() {
        return _isStarred;
    }

    public PhoneAccount[] getPhoneAccounts() {
        return _phoneAccounts;
    }

    public EmailAccount[] getEmailAccounts() {
        return _emailAccounts;
    }

    /**
     * Unlike the constructors, the setters store null as given, so the getters may return null
     * afterwards.
     */
    public void setPhoneAccounts(PhoneAccount[] phoneAccounts) {
        _phoneAccounts = phoneAccounts;
    }

    public void setEmailAccounts(EmailAccount[] emailAccounts) {
        _emailAccounts = emailAccounts;
    }
}
