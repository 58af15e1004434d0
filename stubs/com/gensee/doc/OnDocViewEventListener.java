/*
 * Stand-in for the Gensee live SDK: taps and swipes on a document view.
 */
package com.gensee.doc;

import com.gensee.pdu.IGSDocView;

public interface OnDocViewEventListener
{
	boolean onSingleClicked(IGSDocView docView);

	boolean onDoubleClicked(IGSDocView docView);

	boolean onEndHDirection(IGSDocView docView, int direction, int distance);
}
