/*
 * A ScrollView that stops intercepting a touch gesture once horizontal movement outweighs
 * vertical, leaving it to child views; DOWN resets the running totals and each MOVE adds to them.
 */
package com.evleno.yunlifeandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{
	
	private float xDistance, yDistance, xLast, yLast;
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    switch (ev.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	        xDistance = yDistance = 0f;
	        xLast = ev.getX();
	        yLast = ev.getY();
	        break;
	    case MotionEvent.ACTION_MOVE:
	        final float curX = ev.getX();
	        final float curY = ev.getY();

	        // Totals add absolute steps, so a wiggle of +5 then -5 in x counts as 10, not 0.
	        xDistance += Math.abs(curX - xLast);
	        yDistance += Math.abs(curY - yLast);
	        xLast = curX;
	        yLast = curY;

	        // 横向滑动为主时不拦截，交给子控件处理
	        if(xDistance > yDistance){
	            return false;
	        }
	    }

	    // Otherwise ScrollView's usual interception decides.
	    return super.onInterceptTouchEvent(ev);

	    }

	

}
