/*
 * Stand-in for the Gensee live SDK: the view that shows the room's video. With no server
 * here it shows no picture.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class GSVideoView extends View
{
	public GSVideoView(Context context)
	{
		super(context);
		setBackgroundColor(Color.BLACK);
	}
}
