// Stand-in for Splunk MINT, a crash-reporting service that no registry here serves: it only logs.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
	public static void initAndStartSession(Context context, String apiKey) {
		Log.i("Mint", "session started");
	}
}
