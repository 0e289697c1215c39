/*
 * Holds one email address of a contact together with its type. A null address or type is stored as
 * an empty string, so the getters never return null; the contact id is kept but has no getter.
 */
package com.dralevo.contactlog.contacts;

/**
 * 用于联系人的邮箱地址的映射类
 */
public class EmailAccount {
    private final String _email;
    private final long _contactId;
    private final String _emailType;

    public EmailAccount(long contactId, String email, String emailType) {
        /**
         * 三目运算符
         */
        _email = email != null ? email : "";
        _contactId = contactId;
        _emailType = emailType != null ? emailType:"";
    }

    public String getEmail() {
        return _email;
    }

    public String getEmailType() {
        return _emailType;
    }
}
