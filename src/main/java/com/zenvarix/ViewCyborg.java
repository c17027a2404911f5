/*
 * A View that redraws continuously. The constructor's thread posts the first invalidate, and each
 * onDraw renders the GameVActivity singleton and schedules mDrawEngine 5 ms later. Its
 * postInvalidate then leads to the next onDraw.
 */
package com.zenvarix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.Window;

class ViewCyborg extends View implements Runnable
{
	private final Handler mHandler=new Handler();
	
	long tmpTime = 0;
	
	private final Runnable mDrawEngine = new Runnable() {
        @Override
        public void run() {
        	postInvalidate();
        }
    };	
	
	public ViewCyborg(Context context)
	{
		super(context);
		setFocusable(true);
		
		Thread threadCyborg = new Thread(this);
		threadCyborg.start();
	}
		
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// remember the title bar height once
		Rect r = new Rect();
        // The title bar height is read from the window's visible frame only while it is still 0.
        if( Constants.titlebar_height == 0 ) {
        	Window window = Constants.mainActivity.getWindow();
            if (window != null) 
            {
            	window.getDecorView().getWindowVisibleDisplayFrame(r);
            	Constants.titlebar_height = r.top;
            }
        }
        
		super.onDraw(canvas);
		GameVActivity.getInstance().render(canvas);
		
		// schedule the next redraw
		mHandler.postDelayed(mDrawEngine, 5);
	}

	@Override
	public void run() {
    	try
    	{
            	postInvalidate();
    	}
        catch (Exception e)
        {
    		System.out.println(e.getMessage());
        }	
	}

}
