// Stand-in for the route library's ConfigLibrary (not in the tree): the app's settings for the library.
package com.talletro.routelibrary;

import android.content.Context;

public class ConfigLibrary {
	private static Context context;
	private static String firstParamer;

	/** The application context and the community name the library works for. */
	public static void setFirstParamerConfig(Context ctx, String paramer) {
		context = ctx;
		firstParamer = paramer;
	}
}
