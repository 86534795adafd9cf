/*
 * Puts a disabled hint row at position 0 ahead of the adapter's data items and shifts every data
 * position by one. The hint uses its own layouts for the closed view and the drop-down list.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmevio.android.R;

public class HintArrayAdapter<T> extends ArrayAdapter<T> {
	
	private CharSequence hintText;
	private LayoutInflater inflater;
	
	public HintArrayAdapter(Context context, int resource, CharSequence hint){
		super(context, resource, android.R.id.text1);
		
		hintText = hint;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if(position == 0){ // hint item
			TextView textView = (TextView)inflater.inflate(R.layout.item_dropdown_more, parent, false);
			textView.setText(hintText);
			
			return textView;
		}
		
		// ArrayAdapter binds rows through getItem, which this class shifts, so row 1 shows data
		// item 0.
		return super.getView(position, convertView, parent);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent){
		if(position == 0){ // hint item
			TextView textView = (TextView)inflater.inflate(R.layout.item_dropdown, parent, false);
			textView.setText(hintText);
			
			return textView;
		}
		
		return super.getDropDownView(position, convertView, parent);
	}
	
	@Override
	public int getCount(){
		// Counts the hint row too, so an empty adapter still reports 1.
		return super.getCount() + 1;
	}
	
	@Override
	public T getItem(int position){
		// The hint maps to null; for example, position 3 returns data item 2.
		return position == 0 ? null : super.getItem(position - 1);
	}
	
	@Override
	public long getItemId(int position){
		// Shifts ids like getItem does, so the hint's id is -1.
		return position - 1;
	}
	
	@Override
	public boolean isEnabled(int position){
		return position != 0;
	}
}
