/*
 * Starts a Mint session with the base context when the application process is created.
 */
package com.telsabex.demin0u.contactswidget;

import android.app.Application;

import com.splunk.mint.Mint;

public class WidgetApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Mint.initAndStartSession(getBaseContext(), "YOUR_MINT_API_KEY");
	}

}
