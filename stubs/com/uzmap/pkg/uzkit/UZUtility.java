/*
 * Stand-in for the APICloud engine's utility class (the host): dp to pixels.
 */
package com.uzmap.pkg.uzkit;

import android.content.res.Resources;

public class UZUtility
{
	public static int dipToPix(int dip)
	{
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
