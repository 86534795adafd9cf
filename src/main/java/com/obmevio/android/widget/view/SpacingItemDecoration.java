/*
 * Adds a fixed gap before every item except the first in a linear RecyclerView layout. The gap
 * goes above each item for vertical scrolling and to its left otherwise.
 */
package com.obmevio.android.widget.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	
	private int spacing;
	
	
	public SpacingItemDecoration(int spacing){
		this.spacing = spacing;
	}
	
	
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
		// GridLayoutManager extends LinearLayoutManager, so grids get the gap too. Other layout
		// managers get none.
		if(parent.getChildLayoutPosition(view) > 0 && parent.getLayoutManager() instanceof LinearLayoutManager){
			if(((LinearLayoutManager)parent.getLayoutManager()).canScrollVertically())
				outRect.top = spacing;
			else
				outRect.left = spacing;
		}
	}
}
