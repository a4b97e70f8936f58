package com.daltevel.cutout;

import android.app.DialogFragment;

import com.daltevel.cutout.settings_utils.NH_FragmentUtil;

/**
 * Base of the fragments opened from the home screen or the drawer: they show their title in the
 * action bar, and some of them may also run as a dialog.
 */
public class NH_SubFragments extends DialogFragment {

	private boolean isDialog = false;

	protected void setActionBarTitle(final String title) {
		final MainActivity parentActivity = (MainActivity) this.getActivity();
		NH_FragmentUtil.updateActionBar(parentActivity, parentActivity.getMainActivityContext(), parentActivity.getSupportActionBar(), title, parentActivity.getLogoBitmap());
	}

	public String getActionBarTitle() {
		final MainActivity parentActivity = (MainActivity) this.getActivity();
		return NH_FragmentUtil.getActionBarTitle(parentActivity.getSupportActionBar());
	}

	public void setIsDialog(boolean isDialog) {
		this.isDialog = isDialog;
	}
}
