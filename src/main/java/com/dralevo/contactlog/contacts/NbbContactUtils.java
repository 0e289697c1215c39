/*
 * Static helpers for the system contacts provider: finding which contacts own a number, reading
 * and changing a contact's custom ringtone, and opening the contact, insert, edit and SMS screens.
 * The number lookup has a blocking form, and a form that runs it on a new thread and delivers the
 * result on the UI thread. Ringtone changes first read the contact by id through
 * `getContactUriNameCustomRingtoneFromId` and only write when that finds a row. Screen launches
 * catch the exception when no activity handles the intent, and log it or return false instead.
 */
package com.dralevo.contactlog.contacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbUtils;
import com.dralevo.util.PhoneLookupListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class NbbContactUtils {
    public static void lookupContactNumbers(Context ctx, String number,
                                            PhoneLookupListener listener) {
        // Each call starts a new thread. The result is posted to the UI thread; with a null
        // listener the lookup still runs but its result is dropped.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PhoneLookupAccount[] result;
                result = lookupContactNumbers(ctx, number);
                if (listener != null) {
                    NbbUtils.runOnUiThread(() -> listener.onReturnPhoneLookupAccount(result));
                }
            }
        };
        (new Thread(runnable)).start();
    }
    //查询号码对应的联系人，每个联系人只保留一条记录
    public static PhoneLookupAccount[] lookupContactNumbers(Context ctx, String number) {
        // A null or empty number returns an empty array without querying.
        if (number == null || number.length() == 0) {
            return new PhoneLookupAccount[0];
        }
        try {
            //LinkedHashMap会保持插入的顺序
            Map<Long, PhoneLookupAccount> result = new LinkedHashMap<>();
            PhoneLookupAccount[] arr = (new PhoneLookupContentResolver(ctx, number)).getContent();
            if (arr == null) {
                // A null result from the resolver is treated the same as no matches.
                return new PhoneLookupAccount[0];
            }
            // Rows for contacts 7, 9, 7 give two entries in first-seen order, 7 then 9. Contact 7
            // holds its last row, because `put` replaces the value but keeps the key's position.
            for (PhoneLookupAccount account : arr) {
                if (account != null) {
                    //以联系人编号为键，将得到的联系人放入map中
                    result.put(account.getContactId(), account);
                }
            }
            return result.values().toArray(new PhoneLookupAccount[0]);
        } catch (IndexOutOfBoundsException e) {
            return new PhoneLookupAccount[0];
        }
    }

    /**
     * 从数据库中查询联系人的编号、名称和来电铃声
     */
    public static ContactUriNameRingtone getContactUriNameCustomRingtoneFromId(Context context, long id) {
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.CUSTOM_RINGTONE
        };
        String sortColumn = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;
        sortColumn = String.format("%s ASC", sortColumn);
        // The id is passed as a bound argument, and at most the first matching row is read.
        Cursor cur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, "_id = ?", new String[]{String.valueOf(id)}, sortColumn);
        if (cur == null) {
            return null;
        }
        int idIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
        int nameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        int customRingIndex = cur.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE);
        // The cursor is closed on both the found and not-found paths before returning.
        if (cur.moveToNext()) {
            ContactUriNameRingtone contact = new ContactUriNameRingtone();
            String tempUriString = cur.getString(customRingIndex);
            contact.id = cur.getLong(idIndex);
            contact.displayName = cur.getString(nameIndex);
            // A contact with no custom ringtone gets a null URI.
            contact.customRingtoneUri = tempUriString != null ? Uri.parse(tempUriString) : null;
            // The contact URI is built from the requested id, not from the id column.
            contact.contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
            cur.close();
            return contact;
        }
        cur.close();
        return null;
    }

    public static class ContactUriNameRingtone {
        public long id;
        public Uri contactUri;
        public String displayName;
        public Uri customRingtoneUri;
    }

    public static boolean contactExist(Context context, long id) {
        // Returns false both when no row matches and when the query returns a null cursor.
        return getContactUriNameCustomRingtoneFromId(context, id) != null;
    }

    /**
     * `ringtoneUri` must be non-null, since its `toString()` is called. The update targets the
     * contact's own URI with no selection.
     */
    public static void updateCustomRingtoneByContactId(Context context, long contactId, Uri ringtoneUri) {
        ContactUriNameRingtone contactUriNameRing = getContactUriNameCustomRingtoneFromId(context, contactId);
        if (contactUriNameRing != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, contactId);
            values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, ringtoneUri.toString());
            context.getContentResolver().update(contactUriNameRing.contactUri, values, null, null);
        }

    }

    /**
     * 从数据库删除指定联系人的来电铃声
     */
    public static void deleteCustomRingtoneByContactId(Context context, long contactId) {
        ContactUriNameRingtone contactUriNameRing = getContactUriNameCustomRingtoneFromId(context, contactId);
        if (contactUriNameRing != null) {
            if (contactUriNameRing.contactUri != null) {
                ContentValues values = new ContentValues();
                // `putNull` writes NULL into the ringtone column, clearing the custom ringtone.
                values.putNull(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE);
                context.getContentResolver().update(contactUriNameRing.contactUri, values, null, null);
            }
        }
    }

    public static void openContact(Context ctx, long id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
        intent.setData(uri);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            NbbLog.i("openContact No Activity");
        }
    }

    /**
     * Unlike the other launchers, this one reports failure by returning false instead of logging,
     * so the caller can react.
     */
    public static boolean addContact(Context ctx, String num) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE,num);
        try {
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void addToExistingContact(Context ctx, String num) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, num);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            NbbLog.i("addToExistingContact No Activity");
        }

    }

    public static void editContact(Context ctx, long id) {
        Intent intent = new Intent(Intent.ACTION_EDIT, ContactsContract.Contacts.CONTENT_URI);
        Uri conUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        intent.setData(conUri);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            NbbLog.i("editContact No Activity");
        }
    }

    public static void smsNumber(Context ctx, String num) {
        // `normalizeNumber` strips formatting characters, so "(555) 123-4567" becomes
        // "smsto:5551234567".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(String.format("smsto:%s", PhoneNumberUtils.normalizeNumber(num))));
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            NbbLog.i("smsNumber No Activity");
        }
    }

}
