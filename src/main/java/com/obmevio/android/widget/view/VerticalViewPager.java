/*
 * Swaps X and Y of each touch event across the view's diagonal before the horizontal pager logic
 * sees it, so vertical drags turn pages; over-scroll effects are off.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A LoopViewPager paged by vertical drags: touch events reach the pager with X and Y swapped.
 */
public class VerticalViewPager extends LoopViewPager {

	public VerticalViewPager(Context context, AttributeSet attributeSet){
		super(context, attributeSet);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// The event is swapped back because the caller still owns it and may pass it on to
		// children.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev){
		return super.onTouchEvent(swapXY(ev));
	}

	private MotionEvent swapXY(MotionEvent ev){
		float width = getWidth();
		float height = getHeight();
		// Each axis is scaled to the other's size, e.g. on a 1000x2000 view a touch at (100, 500)
		// becomes (250, 200).
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}
}
