package com.obmevio.android.widget.view;

public interface ControlCallback {
	
	void showProgress();
	void hide();
	void setTitle2(String title);
	void dismiss();
}
