/*
 * ArrayAdapter whose getView returns the stored Icon itself for each position, ignoring
 * convertView and the row resource, so each row shows the list's own Icon view.
 */
package com.zalrenix.launcherwin.component.icon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

	public class IconAdapter extends ArrayAdapter<Icon>
	{
		
	 ArrayList<Icon> _listItems;
	 
	 public IconAdapter(Context context, int resource, ArrayList<Icon> listItems)
	 {
	  super(context, resource, listItems);
	  this._listItems = listItems;
	 }
	 
	 @Override
	 public Icon getView(int position, View convertView, ViewGroup parent)
	 {
		return _listItems.get(position);
	 }

	}
