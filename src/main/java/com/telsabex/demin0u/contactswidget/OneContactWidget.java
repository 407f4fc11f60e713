/*
 * Draws each home-screen widget from the contact that the configure activity saved for its id, and
 * drops that saved contact when the widget is removed. onUpdate renders the ids one by one through
 * updateAppWidget. That method reads the stored name, number and optional photo URI into a
 * RemoteViews and pushes it to the AppWidgetManager. onDeleted clears the stored entries for each
 * removed id.
 */
package com.telsabex.demin0u.contactswidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

/**
 * Shows the contact that OneContactWidgetConfigureActivity stored for each widget.
 */
public class OneContactWidget extends AppWidgetProvider {

	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		Bundle contact = OneContactWidgetConfigureActivity.loadContactPref(context, appWidgetId);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.one_contact_widget);
		// Bundle keys are a prefix plus the widget id, so each widget reads only its own name,
		// number and photo entries.
		views.setTextViewText(R.id.contact_name, contact.getString(
				OneContactWidgetConfigureActivity.PREF_PREFIX_NAME + appWidgetId));
		views.setTextViewText(R.id.contact_number, contact.getString(
				OneContactWidgetConfigureActivity.PREF_PREFIX_NUMBER + appWidgetId));
		Uri photo = contact.getParcelable(
				OneContactWidgetConfigureActivity.PREF_PREFIX_PHOTO + appWidgetId);
		// The photo is optional, so without a stored URI the image view keeps whatever the layout
		// defines.
		if (photo != null) {
			views.setImageViewUri(R.id.contact_photo, photo);
		}
		// Each call replaces the widget's whole view with this RemoteViews, so all fields must be
		// set before pushing it.
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			OneContactWidgetConfigureActivity.deleteContactPref(context, appWidgetId);
		}
	}
}
