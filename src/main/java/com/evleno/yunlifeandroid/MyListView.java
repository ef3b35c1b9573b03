/*
 * A ListView that measures to its full content height so it can expand inside a scrolling parent.
 */
package com.evleno.yunlifeandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {
	
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public MyListView(Context context) {
		super(context);

	}
	
	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
	 
	
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // 按最大高度测量，使列表在滚动容器中完整展开
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	    // Max value shifted right by two is the largest size a measure spec can hold beside its
	    // two mode bits, so AT_MOST with it lets every row be measured.
	    super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
