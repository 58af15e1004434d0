/*
 * Stand-in for the APICloud engine's page view (the host): it only knows the activity that
 * holds the page's window, which is all a module needs from it.
 */
package com.uzmap.pkg.uzcore;

public class UZWebView
{
	private final UZAppActivity activity;

	public UZWebView(UZAppActivity activity)
	{
		this.activity = activity;
	}

	public UZAppActivity getActivity()
	{
		return activity;
	}
}
