/*
 * Binds a list of CommonItem objects to rows inflated from the spinneritem layout, each row
 * showing an item's name and pcode. Rows are recycled through a HolderItem stored in the view's
 * tag, so findViewById runs only once per inflated row.
 */
package com.evleno.yunlifeandroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CommonAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The caller's list is kept by reference, so changes to it appear after the adapter is
	 * refreshed.
	 */
	private List<CommonItem> myList;

	public CommonAdapter(Context context, List<CommonItem> list) {
		myList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they are not stable across list changes.
		return position;
	}

	private class HolderItem {
		public TextView nameView;
		public TextView codeView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameView;
		TextView codeView;

		// A new row caches its two TextViews in a HolderItem tag; a recycled row reads them back
		// from the tag instead of searching the layout again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spinneritem, null);
			nameView = (TextView) convertView.findViewById(R.id.textViewName);
			codeView = (TextView) convertView.findViewById(R.id.textViewPcode);
			HolderItem holderItem = new HolderItem();
			holderItem.codeView = codeView;
			holderItem.nameView = nameView;
			convertView.setTag(holderItem);
		} else {
			HolderItem holderItem = (HolderItem) convertView.getTag();
			nameView = holderItem.nameView;
			codeView = holderItem.codeView;
		}

		CommonItem commonItem = (CommonItem) myList.get(position);
		nameView.setText(commonItem.getName());
		codeView.setText(commonItem.getPcode());
		return convertView;
	}

}
