/*
 * GL surface view that creates its renderer, links it to the activity and its engine, and turns
 * touch events into engine input events.
 */
package com.welvabex.VirtualPool;

import app.archive.Stopwatch;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

final class VirtualPoolView extends GLSurfaceView {
	VirtualPoolRenderer renderer = null;
	
	Stopwatch stopwatch = new Stopwatch();
	
	public VirtualPoolView(Application ctx, VirtualPool vp) {
		super(ctx);
		renderer = new VirtualPoolRenderer();
		renderer.activity = vp;
		renderer.view = this;
		// The engine is copied only once, here, so the activity must have created it first.
		renderer.engine = vp.engine;
		stopwatch.start();
			
		setRenderer(renderer);
	}
	
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		boolean ret = false;
		int input = 0;
		
		if (renderer != null){
			if (renderer.engine != null){
				// touch position packed as (y << 16) | x
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Half the touch size is added to both axes, and y is also rounded. For x
					// 100.2, y 50.0 and size 0.2, y becomes 50 and x becomes 100, so input is 50
					// << 16 | 100 = 3276900. Down, up and move send codes 513, 514 and 512.
					input = ((int)(event.getY() + event.getSize() / 2f + 0.5f) << 16) |  (int)(event.getX() + event.getSize() / 2f);
					renderer.engine.queueInputEvent( 513, input, input );
					ret = true;
					break;
		
				case MotionEvent.ACTION_UP:
					input = ((int)(event.getY() + event.getSize() / 2f + 0.5f) << 16) |  (int)(event.getX() + event.getSize() / 2f);
					renderer.engine.queueInputEvent( 514, input, input );
					ret = true;
					break;
				case MotionEvent.ACTION_MOVE:
					input = ((int)(event.getY() + event.getSize() / 2f + 0.5f) << 16) |  (int)(event.getX() + event.getSize() / 2f);
					renderer.engine.queueInputEvent( 512, input, input );
					ret = true;
					break;
				}
				
			}
				// Actions other than down, up and move fall back to the GLSurfaceView handling.
				return ret == true ? ret : super.onTouchEvent(event);
		}//renderer
		return super.onTouchEvent(event);
		
	}

}
