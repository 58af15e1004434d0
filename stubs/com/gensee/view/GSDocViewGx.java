/*
 * Stand-in for the Gensee live SDK: the view that shows the room's documents, telling its
 * listener of single and double taps. With no server here it shows no page.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.doc.OnDocViewEventListener;
import com.gensee.pdu.IGSDocView;

public class GSDocViewGx extends View implements IGSDocView
{
	private OnDocViewEventListener listener;
	private final GestureDetector detector;

	public GSDocViewGx(Context context)
	{
		super(context);
		setBackgroundColor(Color.WHITE);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return listener != null && listener.onSingleClicked(GSDocViewGx.this);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				return listener != null && listener.onDoubleClicked(GSDocViewGx.this);
			}
		});
	}

	public void setOnDocViewClickedListener(OnDocViewEventListener listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return detector.onTouchEvent(event);
	}
}
