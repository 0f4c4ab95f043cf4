/*
 * Holds one application-wide Resources reference in a static field; getResources returns null
 * until init has run.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.res.Resources;

public final class AppResources {
	public static Resources getResources() {
		return resources;
	}

	public static void init(Context context) {
		AppResources.resources = context.getResources();
	}
	
	private static Resources resources;
}
