/*
 * A GridView that reports the full height of all its rows instead of a scrolled window, so it can
 * be placed inside a scrolling container.
 */
package com.evleno.yunlifeandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {  
  
    public MyGridView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
    public MyGridView(Context context) {  
        super(context);  
    }  
  
    public MyGridView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }  
  
    //覆盖onMeasure()方法,使控件全部展开显示  
    @Override  
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // The top two bits of a MeasureSpec hold the mode, so MAX_VALUE>>2 is the largest size
        // that fits; with AT_MOST this lets the grid take the full height of every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, expandSpec);  
    }  
  
}
