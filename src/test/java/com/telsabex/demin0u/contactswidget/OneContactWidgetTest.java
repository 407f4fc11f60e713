/*
 * Robolectric tests drive the widget and its configure activity against a shadowed
 * AppWidgetManager and ContentResolver. They check the rendered name and number text. Stored
 * contacts are seeded and inspected directly in the preferences file the widget reads, under keys
 * such as contact_name_<id>. The configure helper fakes a contact lookup, a phone query and a
 * photo stream, then plays a contact-pick result back into the activity.
 */
package com.telsabex.demin0u.contactswidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class OneContactWidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
	private final ShadowAppWidgetManager widgets = shadowOf(manager);
	private final SharedPreferences prefs = app.getSharedPreferences(
			"com.telsabex.demin0u.contactswidget.OneContactWidget", 0);

	@Test
	public void appStartsAsWidgetApp() {
		// Robolectric creates the application class declared for the app, so this checks that
		// WidgetApp is the one in use.
		assertTrue(app instanceof WidgetApp);
	}

	@Test
	public void configureStoresPickedContactAndShowsIt() {
		// A contact with a phone shows its number. With HAS_PHONE_NUMBER set to 0 and a null
		// number row, the number falls back to Unknown.
		assertEquals("Ann 555-0100", configure("1", "555-0100"));
		assertEquals("Ann Unknown", configure("0", null));
	}

	@Test
	public void configureCancelsWithoutWidgetIdOrPick() {
		// With no widget id extra, setup must finish cancelled without launching the picker.
		Activity activity = Robolectric.setupActivity(OneContactWidgetConfigureActivity.class);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// With id 5 the picker does start, and feeding back a cancelled result must still end
		// setup as cancelled.
		activity = Robolectric.buildActivity(OneContactWidgetConfigureActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5)).setup().get();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
				Activity.RESULT_CANCELED, null);
		assertTrue("a cancelled pick closes setup", activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void updateShowsStoredContactOrFallback() {
		// Only the first of the two widgets is seeded, so the second shows the Unknown fallback
		// for both name and number.
		int[] ids = widgets.createWidgets(OneContactWidget.class, R.layout.one_contact_widget, 2);
		prefs.edit().putString("contact_name_" + ids[0], "Ann")
				.putString("contact_number_" + ids[0], "555-0100").commit();
		new OneContactWidget().onUpdate(app, manager, ids);
		assertEquals("Ann 555-0100", shown(ids[0]));
		assertEquals("Unknown Unknown", shown(ids[1]));
	}

	@Test
	public void deleteDropsOnlyThatWidgetsKeys() {
		prefs.edit().putString("contact_name_1", "Ann").putString("contact_photo_1", "x")
				.putString("contact_name_2", "Bob").commit();
		// Keys for widget 2 must survive deleting widget 1, so removal is per id and not a full
		// clear.
		new OneContactWidget().onDeleted(app, new int[] { 1 });
		assertFalse(prefs.contains("contact_name_1") || prefs.contains("contact_photo_1"));
		assertTrue(prefs.contains("contact_name_2"));
	}

	/** Configures a new widget with contact 42, Ann, and returns what it shows. */
	private String configure(String hasPhone, String number) {
		// A fresh widget on each call keeps the two configure runs from sharing stored keys.
		int id = widgets.createWidgets(OneContactWidget.class, R.layout.one_contact_widget, 1)[0];
		Uri contact = Uri.withAppendedPath(Contacts.CONTENT_URI, "42");
		ShadowContentResolver resolver = shadowOf(app.getContentResolver());
		// The contact query returns one row: id 42, the has-phone flag and the name Ann.
		resolver.setCursor(contact, cursor(new String[] { Contacts._ID,
				Contacts.HAS_PHONE_NUMBER, Contacts.DISPLAY_NAME }, "42", hasPhone, "Ann"));
		// The phone query has only the data1 number column. A single null String is still wrapped
		// as a one-element row, giving a null number.
		resolver.setCursor(Phone.CONTENT_URI, cursor(new String[] { "data1" }, number));
		// This one-byte stream is fully read only if the photo is loaded, which the later
		// available() check confirms.
		ByteArrayInputStream photo = new ByteArrayInputStream(new byte[1]);
		resolver.registerInputStream(Uri.withAppendedPath(contact, "photo"), photo);

		Activity started = Robolectric.buildActivity(OneContactWidgetConfigureActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		ShadowActivity activity = shadowOf(started);
		Intent pick = activity.getNextStartedActivity();
		// Intents are compared through toUri(0) because Intent has no value equality.
		assertEquals(new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI).toUri(0), pick.toUri(0));
		activity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		assertTrue(started.isFinishing());
		assertEquals(Activity.RESULT_OK, activity.getResultCode());
		// The result must carry back the widget id, because hosts use it to accept the configured
		// widget.
		assertEquals(id, activity.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals("the widget reads the photo", 0, photo.available());
		return shown(id);
	}

	private static RoboCursor cursor(String[] columns, Object... row) {
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(columns));
		cursor.setResults(new Object[][] { row });
		return cursor;
	}

	/**
	 * Joins the name and number TextViews with a space, the form every assertion compares against.
	 */
	private String shown(int id) {
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.contact_name)).getText()
				+ " " + ((TextView) widgets.getViewFor(id).findViewById(R.id.contact_number)).getText();
	}
}
