/*
 * Configuration screen for a one-contact home screen widget: it reads the widget id from the
 * launching intent, opens the system contact picker, and on a confirmed pick looks up the
 * contact's name, first phone number and photo URI. These are stored in private shared preferences
 * under keys of a prefix plus the widget id, then the widget is refreshed and RESULT_OK is
 * returned with the id. The static loadContactPref and deleteContactPref read and remove the same
 * keys.
 */
package com.telsabex.demin0u.contactswidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;

public class OneContactWidgetConfigureActivity extends Activity {
	private static final String PREFS_NAME = "com.telsabex.demin0u.contactswidget.OneContactWidget";
	public static final String PREF_PREFIX_NAME = "contact_name_";
	public static final String PREF_PREFIX_NUMBER = "contact_number_";
	public static final String PREF_PREFIX_PHOTO = "contact_photo_";

	private static final int PICK_CONTACT = 1;

	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Cancelled is set first so that backing out or finishing early tells the host not to add
		// the widget; only getContactData replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Without a valid id there is no key to store under, so the activity closes still
		// cancelled.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		} else {
			openContacts();
		}
	}

	private void openContacts() {
		Intent contactIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactIntent, PICK_CONTACT);
	}

	private void saveContactPref(Context context, int appWidgetId,
			String name, String number, Uri photo) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Keys are the prefix plus the widget id, e.g. contact_name_ and 7 give contact_name_7, so
		// each widget instance keeps its own entries in one preferences file.
		prefs.putString(PREF_PREFIX_NAME + appWidgetId, name);
		prefs.putString(PREF_PREFIX_NUMBER + appWidgetId, number);
		// With no photo no key is written, and loadContactPref then puts no photo entry in its
		// bundle.
		if (photo != null) {
			prefs.putString(PREF_PREFIX_PHOTO + appWidgetId, photo.toString());
		}
		prefs.commit();
	}

	/**
	 * Returns a bundle using the same prefixed keys; a missing name or number falls back to the
	 * appwidget_text string, and the photo appears only if one was stored, parsed back into a Uri.
	 */
	static Bundle loadContactPref(Context context, int appWidgetId) {
		Bundle bundle = new Bundle();
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String name = prefs.getString(PREF_PREFIX_NAME + appWidgetId, null);
		String number = prefs
				.getString(PREF_PREFIX_NUMBER + appWidgetId, null);
		String photo = prefs.getString(PREF_PREFIX_PHOTO + appWidgetId, null);
		if (name != null) {
			bundle.putString(PREF_PREFIX_NAME + appWidgetId, name);
		} else {
			bundle.putString(PREF_PREFIX_NAME + appWidgetId,
					context.getString(R.string.appwidget_text));
		}
		if (number != null) {
			bundle.putString(PREF_PREFIX_NUMBER + appWidgetId, number);
		} else {
			bundle.putString(PREF_PREFIX_NUMBER + appWidgetId,
					context.getString(R.string.appwidget_text));
		}
		if (photo != null) {
			bundle.putParcelable(PREF_PREFIX_PHOTO + appWidgetId,
					Uri.parse(photo));
		}
		return bundle;
	}

	/**
	 * Removes all three keys for one widget id; a key that was never written, such as the photo,
	 * is simply absent.
	 */
	static void deleteContactPref(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE).edit();
		prefs.remove(PREF_PREFIX_NAME + appWidgetId);
		prefs.remove(PREF_PREFIX_NUMBER + appWidgetId);
		prefs.remove(PREF_PREFIX_PHOTO + appWidgetId);
		prefs.commit();
	}

	/**
	 * Reads the picked contact's _ID; only when HAS_PHONE_NUMBER is "1" does it query that
	 * contact's phone rows and take the first row's number, otherwise number stays null and the
	 * default text is shown later.
	 */
	private void getContactData(Uri contactData) {
		String number = null;
		Cursor c = managedQuery(contactData, null, null, null, null);
		if (c.moveToFirst()) {
			String id = c.getString(c
					.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
			if (c.getString(
					c.getColumnIndex(PhoneLookup.HAS_PHONE_NUMBER))
					.equalsIgnoreCase("1")) {
				Cursor phones = getContentResolver().query(
						Phone.CONTENT_URI,
						null,
						Phone.CONTACT_ID + " = ?",
						new String[] { id },
						null);
				phones.moveToFirst();
				number = phones.getString(phones
						.getColumnIndex(Phone.NUMBER));
				Log.d("Config Activity", "number is:" + number);
				phones.close();
			}
			Uri photo = Uri.withAppendedPath(
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
							Long.parseLong(id)),
					ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

			String name = c.getString(c
					.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			c.close();
			if (photo != null) {
				Log.d("Config Activity", "photo is: " + photo.getPath());
			}

			// The contact is saved before the widget update is requested, and the OK result
			// carrying the id is set last.
			saveContactPref(this,
					mAppWidgetId, name, number, photo);
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(this);
			OneContactWidget.updateAppWidget(
					this, appWidgetManager,
					mAppWidgetId);

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			setResult(RESULT_OK, resultValue);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case PICK_CONTACT:
			// Only a confirmed pick is read. Setup closes either way, still cancelled unless a
			// contact was saved.
			if (resultCode == RESULT_OK) {
				getContactData(intent.getData());
			}
			finish();
			break;
		}
	}

}
