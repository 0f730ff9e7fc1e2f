package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's contacts provider, a host part that Robolectric lacks. A small in-memory
 * table that answers the two queries the contacts screen makes after the system picker: a contact's
 * row by its URI (_ID, DISPLAY_NAME, HAS_PHONE_NUMBER), and its phone rows from Phone.CONTENT_URI
 * where CONTACT_ID = ?, the number in data1. A test registers it under the authority
 * com.android.contacts.
 */
public class ContactsProvider extends ContentProvider {

	private final List<Object[]> contacts = new ArrayList<>();
	private final List<Object[]> phones = new ArrayList<>();

	/** Adds a contact with its numbers and returns its URI, as the picker hands it back. */
	public Uri addContact(String name, String... numbers) {
		long id = contacts.size() + 1;
		contacts.add(new Object[] {id, name, numbers.length > 0 ? 1 : 0});
		for (String number : numbers) {
			phones.add(new Object[] {id, number});
		}
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPath().startsWith(Phone.CONTENT_URI.getPath())) {
			MatrixCursor cursor = new MatrixCursor(new String[] {Phone.CONTACT_ID, "data1"});
			for (Object[] row : phones) {
				if (selectionArgs == null || row[0].toString().equals(selectionArgs[0])) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
		long id = ContentUris.parseId(uri);
		for (Object[] row : contacts) {
			if (id == -1 || row[0].equals(id)) {
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes throw here, unlike the device's contacts provider, which accepts them.
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}
}
