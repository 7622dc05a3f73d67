package com.renvovan.bottomsheet;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.h;

public class BottomSheetFragment extends h
{
	protected BottomSheetBehavior behavior;

	/**
	 * Acts on the bottom sheet behavior, if the sheet is expanded.
	 *
	 * @return true if the bottom sheet was expanded, false otherwise.
	 */
	public final boolean collapseIfExpanded()
	{
		// A null behavior counts as not expanded, so this returns false without acting.
		if (behavior != null && behavior.d == BottomSheetBehavior.STATE_EXPANDED)
		{
			behavior.a();
			return true;
		}

		return false;
	}
}
