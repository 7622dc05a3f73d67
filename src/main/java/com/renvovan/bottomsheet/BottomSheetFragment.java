package com.renvovan.bottomsheet;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;

public class BottomSheetFragment extends Fragment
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
		if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
		{
			behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			return true;
		}

		return false;
	}
}
