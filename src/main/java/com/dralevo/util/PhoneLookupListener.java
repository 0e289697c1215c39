/*
 * Callback that hands back the PhoneLookupAccount array a lookup produced.
 */
package com.dralevo.util;

import com.dralevo.contactlog.contacts.PhoneLookupAccount;

public interface PhoneLookupListener {
    void onReturnPhoneLookupAccount(PhoneLookupAccount[] accounts);
}
