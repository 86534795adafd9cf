package com.obmevio.android.widget.view;

public interface ControlCallback {
	
	void show2();
	void hide();
	void setTitle2(String title);
	void dismiss();
}
