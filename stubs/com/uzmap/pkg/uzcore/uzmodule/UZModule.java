/*
 * Stand-in for the APICloud engine's module base class (the host): gives a module the
 * activity of its page and puts its views into that page's window.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule
{
	protected UZAppActivity mContext;

	public UZModule(UZWebView webView)
	{
		mContext = webView.getActivity();
	}

	public Context getContext()
	{
		return mContext;
	}

	public void startActivity(Intent intent)
	{
		mContext.startActivity(intent);
	}

	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params)
	{
		mContext.getWindowLayout().addView(view, params);
	}

	/**
	 * The stand-in's page has one frame, the window: a view fixed on a named frame goes there
	 * too, and nothing scrolls, so fixed changes nothing.
	 */
	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params,
			String fixedOn, boolean fixed)
	{
		insertViewToCurWindow(view, params);
	}

	public void removeViewFromCurWindow(View view)
	{
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
	}

	/** widget:// is the app's own folder, fs:// its files; anything else is a path already. */
	public String makeRealPath(String path)
	{
		if (path.startsWith("widget://"))
			return mContext.getFilesDir() + "/widget/" + path.substring(9);
		if (path.startsWith("fs://"))
			return mContext.getFilesDir() + "/" + path.substring(5);
		return path;
	}
}
