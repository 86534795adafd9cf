/*
 * Declares callbacks for showing progress or a message, and for hiding or dismissing a control.
 */
package com.obmevio.android.widget.view;

public interface ControlCallback {
	
	void showProgress();
	void hide();
	void showMessage(String message);
	void dismiss();
}
