/*
 * Stand-in for the APICloud engine's call context (the host): the JSON of one call from the
 * page, read as org.json reads it, and the page's callback that success() hands a result to.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext extends JSONObject
{
	/** The page's JavaScript callback. */
	public interface Callback
	{
		void onResult(JSONObject ret, boolean delete);
	}

	private final Context context;
	private final Callback callback;

	public UZModuleContext(String json, Context context, Callback callback) throws JSONException
	{
		super(json);
		this.context = context;
		this.callback = callback;
	}

	public void success(JSONObject ret, boolean delete)
	{
		if (callback != null)
			callback.onResult(ret, delete);
	}

	public Context getContext()
	{
		return context;
	}
}
