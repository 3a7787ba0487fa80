/*
 * Runnable, posted by scheduleSwitchToVideo, that pauses the GL game view and detaches it from its
 * parent. It then puts the video SurfaceView in its place and schedules video preparation 30 ms
 * later.
 */
package com.welvabex.VirtualPool;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.MediaController;

final class SwitchToVideoTask implements Runnable {
	
	final VirtualPool activity;
	
	SwitchToVideoTask( final VirtualPool activity )
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		// Removes the game view, then adds the video view
		activity.m_View.onPause();
		activity.m_View.setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
		ViewGroup parent = (ViewGroup)activity.m_View.getParent();
		parent.removeView(activity.m_View);
		activity.addContentView(activity.m_Simple, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		activity.m_Simple.requestFocus();
		
		MediaController ctlr = new MediaController(activity.getApplicationContext());
		ctlr.setAnchorView(activity.m_Simple);		
		// Removing any pending copy first keeps at most one preparation queued.
		activity.delayHandler.removeCallbacks(activity.playVideoTask);
		activity.delayHandler.postDelayed(activity.playVideoTask, 30);
	}
	
}
