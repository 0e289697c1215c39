/*
 * Looks up the contacts that match one phone number through the Contacts provider's phone-lookup
 * filter URI and turns each matching row into a PhoneLookupAccount. The class fills in the
 * permission, URI, projection, selection and sort hooks that BaseContentResolver declares, and
 * convertCursorToContent maps the returned cursor. No selection, arguments or sort column are
 * given, so the provider alone decides which rows match and in what order.
 */
package com.dralevo.contactlog.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dralevo.contactlog.BaseContentResolver;

import java.util.ArrayList;
import java.util.List;

public class PhoneLookupContentResolver extends BaseContentResolver<PhoneLookupAccount[]> {

	public static final Uri URI = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
	public static final String[] PROJECTION = new String[] {
			ContactsContract.PhoneLookup.TYPE, 
			ContactsContract.PhoneLookup.NUMBER, 
			ContactsContract.PhoneLookup.STARRED,
			ContactsContract.PhoneLookup.PHOTO_URI,
			ContactsContract.PhoneLookup._ID,
			ContactsContract.PhoneLookup.DISPLAY_NAME
			};
	
	public static final String[] REQUIRED_PERMISSIONS = new String[] {
			android.Manifest.permission.READ_CONTACTS
		};

	private final String _number;
	
	public PhoneLookupContentResolver(Context context, String number) {
		super(context);
		_number = number;
	}

	@Override
	protected String[] getRequiredPermissions() {
		return REQUIRED_PERMISSIONS;
	}

	@Override
	protected Uri getUri() {
		// The number goes in as a path segment, which is how the filter URI takes its search term;
		// appendPath encodes it, so characters such as '+' or spaces are kept intact.
		return URI.buildUpon().appendPath(_number).build();
	}

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	@Override
	protected String getSelection() {
		return null;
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
		return SORT_DIRECTION_UNDEFINED;
	}

	@Override
	protected PhoneLookupAccount[] convertCursorToContent(Cursor cursor) {
		List<PhoneLookupAccount> accounts = new ArrayList<>();
		// A null cursor gives an empty array rather than null, so callers can always iterate the
		// result.
		if(null == cursor) {
			return accounts.toArray(new PhoneLookupAccount[accounts.size()]);
		}

		// Each column is found by name once, before the loop, so the order of PROJECTION does not
		// matter here.
		int nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
		int phoneNumberIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER);
		int phoneLookupIdIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
		int photoUriIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI);
		int starredIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.STARRED);
		int typeIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE);
		
		while(cursor.moveToNext()) {
			// STARRED is read as text and counts as starred only when it equals "1"; a null or "0"
			// gives false.
			PhoneLookupAccount phoneLookupAccount = new PhoneLookupAccount(
					cursor.getString(nameIndex),
					cursor.getString(phoneNumberIndex),
					cursor.getLong(phoneLookupIdIndex),
					cursor.getString(photoUriIndex),
					"1".equals(cursor.getString(starredIndex)),
					cursor.getInt(typeIndex));
			accounts.add(phoneLookupAccount);
		}

		// The cursor is closed only after every row is read, so it must not be reused once this
		// returns.
		cursor.close();

		return accounts.toArray(new PhoneLookupAccount[0]);
	}
	
}
