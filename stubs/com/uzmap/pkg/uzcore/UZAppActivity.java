/*
 * Stand-in for the APICloud engine's activity (the host): it holds the page's window, a
 * layout into which modules insert their views.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UZAppActivity extends Activity
{
	private FrameLayout window;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UZResourcesIDFinder.init(this);
		window = new FrameLayout(this);
		setContentView(window);
	}

	/** The page's window, where modules' views stand. */
	public FrameLayout getWindowLayout()
	{
		return window;
	}
}
