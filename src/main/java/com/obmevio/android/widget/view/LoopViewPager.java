/*
 * A ViewPager whose two-argument setCurrentItem maps an index into a window that starts at an
 * offset supplied by the adapter through OffsetProvider.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class LoopViewPager extends ViewPager {
	
	public LoopViewPager(Context context){
		super(context);
	}
	
	public LoopViewPager(Context context, AttributeSet attributeSet){
		super(context, attributeSet);
	}
	
	@Override
	public void setCurrentItem(int item, boolean smoothScroll){
		int length = getAdapter() == null ? 0 : getAdapter().getCount();
		
		if(length == 0){
			super.setCurrentItem(item, smoothScroll);
			return;
		}
		
		int offset = getOffsetAmount();
		// An index below the offset becomes offset + index % length; otherwise it becomes index %
		// length. For example, with 5 items and an offset of 500, index 2 becomes 502, and index
		// 503 becomes 3.
		super.setCurrentItem((item < offset ? offset : 0) + (item % length), smoothScroll);
	}
	
	private int getOffsetAmount(){
		if(getAdapter().getCount() == 0)
			return 0;
		
		// Adapters that do not implement OffsetProvider get offset 0.
		if(getAdapter() instanceof OffsetProvider)
			return ((OffsetProvider)getAdapter()).getOffset();
		
		return 0;
	}
	
	
	public interface OffsetProvider {
		int getOffset();
	}
}
