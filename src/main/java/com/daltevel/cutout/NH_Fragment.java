package com.daltevel.cutout;

/**
 * A fragment shown in the content frame of MainActivity.
 */
public interface NH_Fragment {

	String getFragmentTag();

	void reloadData();
}
