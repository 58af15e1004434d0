/*
 * Stand-in for the APICloud engine's resource finder (the host): looks a resource of the app
 * up by its name.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder
{
	private static Context context;

	public static void init(Context c)
	{
		context = c.getApplicationContext();
	}

	private static int find(String name, String type)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getResLayoutID(String name)
	{
		return find(name, "layout");
	}

	public static int getResIdID(String name)
	{
		return find(name, "id");
	}

	public static int getResDrawableID(String name)
	{
		return find(name, "drawable");
	}

	public static int getResStringID(String name)
	{
		return find(name, "string");
	}
}
