/*
 * Runnable that starts video preparation on its activity; SwitchToVideoTask posts it with a 30 ms
 * delay.
 */
package com.welvabex.VirtualPool;

final class PlayVideoTask implements Runnable {
	
	final VirtualPool activity;
	
	PlayVideoTask( final VirtualPool activity )
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.prepareVideo();		
	}
	
}
