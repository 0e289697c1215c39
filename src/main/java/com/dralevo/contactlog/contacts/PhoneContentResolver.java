/*
 * Reads phone numbers from the contacts provider's phone table, optionally limited to one contact
 * id, and turns the rows into `PhoneAccount` objects. Through `BaseContentResolver` it requires
 * READ_CONTACTS, uses no selection arguments and no sort order, and builds its WHERE clause from
 * the contact id. During conversion, numbers that differ only by whitespace are kept once, with
 * the first row winning. Each account's type is the localized label for the phone type, or the
 * custom label.
 */
package com.dralevo.contactlog.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IContentProvider;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dralevo.contactlog.BaseContentResolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PhoneContentResolver extends BaseContentResolver<List<PhoneAccount>> {

    public static final Uri URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            //Manifest.permission.READ_CONTACTS是必须的
            Manifest.permission.READ_CONTACTS
    };
    public static final String[] PROJECTION = new String[]{
            //Phone.TYPE：号码的类型——HOME还是WORK
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.LABEL,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
    };

    /**
     * A null id makes `SelectionBuilder` skip the condition, so every phone row in the provider is
     * returned.
     */
    private final Long _contactId;

    //此处有一个重合数据的处理
    private HashSet<String> numberSet = new HashSet<>();


    public PhoneContentResolver(Context context, Long contactId) {
        super(context);
        _contactId = contactId;
    }

    @Override
    protected String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    @Override
    protected Uri getUri() {
        //constant
        return URI;
    }

    @Override
    protected String[] getProjection() {
        //constant
        return PROJECTION;
    }

    @SuppressLint("InlinedApi")
    @Override
    protected String getSelection() {
        // Contact id 12 gives "contact_id = 12", while a null id gives a null selection.
        return new SelectionBuilder()
                .addSelection(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, _contactId).build();
    }

    @Override
    protected String[] getSelectionArgs() {
        return null;
    }

    @Override
    protected String getSortColumn() {
        return null;
    }

    @Override
    protected int getSortOrder() {
        // No sort column is returned, so this direction is never applied.
        return SORT_DIRECTION_UNDEFINED;
    }

    @Override
    protected List<PhoneAccount> convertCursorToContent(Cursor cursor) {
        List<PhoneAccount> accounts = new ArrayList<>();

        // A null cursor gives an empty list, not null.
        if (cursor == null) {
            return accounts;
        }

        // Every column read here is in `PROJECTION`, so each index lookup finds its column.
        int num_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int contact_id_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        int name_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int normalized_number_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);
        int type_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
        int label_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);

        numberSet.clear();
        while (cursor.moveToNext()) {
            String num = cursor.getString(num_index);
            if (num == null) {
                num = "";
            }
            // This whitespace-free key is used only for duplicate checks and is separate from the
            // provider's normalized number column. For example, "555 0100" and "5550100" share a
            // key, and only the first is kept.
            String normalizedNum = num.replaceAll("\\s", "");//去掉其中的空白字符

            //跳过已经加入的号码
            if (numberSet.contains(normalizedNum)) {
                continue;
            }

            int phoneType = cursor.getInt(type_index);
            String customType = cursor.getString(label_index);
            // `getTypeLabel` gives the localized name for standard types and the row's custom
            // label for the custom type.
            String typeString = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getContext().getResources(), phoneType, customType).toString();

            PhoneAccount tempAccount = new PhoneAccount(num, cursor.getLong(contact_id_index), cursor.getString(name_index),
                    cursor.getString(normalized_number_index), typeString);
            accounts.add(tempAccount);
            //记录已加入的号码，用于去重
            numberSet.add(normalizedNum);

        }
        // The cursor is closed here, since the base class leaves closing to the conversion.
        cursor.close();
        return accounts;
    }

    //ContentResolver的隐藏抽象方法，此类不使用
    protected IContentProvider acquireProvider(Context c, String name) {
        throw new AbstractMethodError();
    }

    protected IContentProvider acquireUnstableProvider(Context c, String name) {
        throw new AbstractMethodError();
    }
}
