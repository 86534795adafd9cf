/*
 * Adds fragment attach and detach calls to the ControlCallback operations.
 */
package com.obmevio.android.widget.view;

import android.app.Fragment;

public interface FragmentControlCallback extends ControlCallback {
	
	void attachFragment(Fragment fragment);
	void detachFragment(Fragment fragment);
}
