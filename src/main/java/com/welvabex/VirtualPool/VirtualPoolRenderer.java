/*
 * GL renderer that drives the engine one frame at a time and runs a small state machine that hands
 * over to video playback. Every frame runs under lock, which onDestroy also takes before ending
 * the game. A frame returns at once when the engine is null.
 */
package com.welvabex.VirtualPool;

import android.opengl.GLSurfaceView;

import app.codec.PoolGame;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class VirtualPoolRenderer implements GLSurfaceView.Renderer {
	
PoolGame engine = null;
public VirtualPool activity;
Object lock = new Object();
public VirtualPoolView view;

/**
 * Defaults until onSurfaceChanged reports the real size, which also sets needsSetup.
 */
int viewWidth = 480;
int viewHeight = 320;
boolean needsSetup = false;

public VirtualPoolRenderer() {
}

@Override
public final void onDrawFrame(GL10 gl)
{
	synchronized ( lock )
	{
	
	if (engine == null){
		System.out.println("onDrawFrame ***********null - leaving");
		return;
	}
	if (engine.firstFrame){
		System.out.println("Coming to life!!!!!!!!!!!");
		engine.startGame(gl, viewWidth, viewHeight);
		engine.renderer.enableClientStates();
		engine.renderer.initLighting();
	}
	engine.setGl(gl);
	// Set after every surface change, so resources are reloaded into the current GL context before
	// the frame is drawn.
	if (needsSetup){
		if (engine != null){
			if (engine.renderer != null){
				engine.renderer.gl10 = gl;
				engine.renderer.reloadTextures();
				engine.renderer.reloadFonts();
				engine.renderer.initLighting();
				engine.reloadRoom();
			}
		}
		
		needsSetup = false;
	}
	if (activity.ready == false){
		engine.gameState = 19;
		activity.ready = true;
	}

	// State 11 starts a video when prefs[22] is 0, moving to state 12, which only clears the
	// screen until the view is swapped; otherwise it goes to state 3. State 18 finishes the
	// activity, and every other state ticks the engine.
	if (engine.gameState == 11){
		if 	(engine.prefs[22] == 0){
			gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
			engine.gameState = 12;
			activity.scheduleSwitchToVideo();
		}else{
			engine.gameState = 3;
		}
	}else if (engine.gameState == 12){
		
		gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
	}else if (engine.gameState == 18){
		activity.finish();
	}else if (engine.gameState != 12){
		gl.glClear( GL10.GL_DEPTH_BUFFER_BIT );
		engine.tick();
	}
	}
}//onDrawFrame

@Override
public final void onSurfaceChanged(GL10 gl, int width, int height)
{
	System.out.println("onSurfaceChanged "+ width + " "+ height);
	gl.glViewport( 0, 0, width, height );
	viewWidth = width;
	viewHeight = height;
	// For a 480 by 320 surface the ratio is 1.5, so the frustum spans -1.5 to 1.5 across and -1 to
	// 1 high.
	float ratio = (float) width / height;
	gl.glMatrixMode( GL10.GL_PROJECTION );
	gl.glLoadIdentity();
	gl.glFrustumf( -ratio, ratio, -1.0F, 1.0F, 2.0F, 12.0F );
	gl.glEnable( GL10.GL_DITHER );
	gl.glActiveTexture( GL10.GL_TEXTURE0 );
	needsSetup = true;
}

@Override
public final void onSurfaceCreated(GL10 gl, EGLConfig config)
{
	System.out.println("Surface Created");
	
}
}
