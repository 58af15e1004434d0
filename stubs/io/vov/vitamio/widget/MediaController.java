/*
 * Stand-in for Vitamio's MediaController: a bar over the video that shows for a while when
 * asked and hides again. It stands in the window of its anchor, at its own layout params, from
 * when both are asked for, and leaves the window with its anchor. What the bar holds is the subclass's.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout
{
	private static final int TIMEOUT = 3000;
	private View mAnchor;
	private final Runnable hider = new Runnable()
	{
		@Override
		public void run()
		{
			hide();
		}
	};

	public MediaController(Context context)
	{
		super(context);
		setVisibility(GONE);
	}

	public void setAnchorView(View anchor)
	{
		mAnchor = anchor;
		anchor.addOnAttachStateChangeListener(new OnAttachStateChangeListener()
		{
			@Override
			public void onViewAttachedToWindow(View v)
			{
				if (getVisibility() == VISIBLE)
					show();
			}

			@Override
			public void onViewDetachedFromWindow(View v)
			{
				if (getParent() != null)
					((ViewGroup) getParent()).removeView(MediaController.this);
			}
		});
	}

	public void show()
	{
		show(TIMEOUT);
	}

	public void show(int timeout)
	{
		if (getParent() == null && mAnchor != null && mAnchor.isAttachedToWindow())
			((ViewGroup) mAnchor.getRootView().findViewById(android.R.id.content)).addView(this);
		setVisibility(VISIBLE);
		removeCallbacks(hider);
		if (timeout > 0)
			postDelayed(hider, timeout);
	}

	public void hide()
	{
		setVisibility(GONE);
	}

	public boolean isShowing()
	{
		return getParent() != null && getVisibility() == VISIBLE;
	}
}
