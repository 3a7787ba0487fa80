/*
 * Android activity that hosts the pool game and plays full-screen video clips. onCreate builds the
 * PoolGame engine, the GL view that draws it and a detached SurfaceView for video. When the
 * renderer reaches game state 11 with prefs[22] at 0, it calls scheduleSwitchToVideo.
 * SwitchToVideoTask then swaps the views, and PlayVideoTask calls prepareVideo, which picks a clip
 * from engine.pendingState. onCompletion, reached at the end of playback or on a load error,
 * releases the player, puts a new GL view back and sets game state 3.
 */
package com.welvabex.VirtualPool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.archive.AssetSource;
import app.codec.PoolGame;

import java.io.File;
import java.io.IOException;

public class VirtualPool extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
private static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
public PoolGame engine;
VirtualPoolView m_View;
SurfaceView m_Simple;
AssetSource assetSource;
AudioManager am;
private MediaPlayer mediaPlayer = null;
/**
 * Both Handlers bind to the looper of the thread that constructs the activity, so the posted tasks
 * run there and may change views. handler carries the switch step and delayHandler the play step.
 */
private Handler handler = new Handler();
Handler delayHandler = new Handler();
/**
 * When the flag is false, the next drawn frame sets game state 19 and turns it back to true.
 */
public boolean ready = true;
private Runnable switchToVideoTask = new SwitchToVideoTask( this );
Runnable playVideoTask = new PlayVideoTask( this );

@Override
public void onBufferingUpdate(MediaPlayer arg0, int percent) {

}


public final void scheduleSwitchToVideo() {
	// prefs[23] is saved as 1 here and reset to 0 in onCompletion, so it stays 1 for as long as a
	// video is under way.
	engine.prefs[23] = 1;
	engine.savePrefs();
	// Removing a pending switch first leaves at most one queued.
	handler.removeCallbacks(this.switchToVideoTask );
	handler.postDelayed(this.switchToVideoTask, 30);
}

public final void prepareVideo() {
	
	SurfaceHolder sh =  m_Simple.getHolder();
    sh.addCallback(this);

	mediaPlayer = new MediaPlayer();
	mediaPlayer.setOnPreparedListener( this );
	mediaPlayer.setDisplay(sh);
	mediaPlayer.setScreenOnWhilePlaying(true);
	mediaPlayer.setVolume(100.0F, 100.0F);
	mediaPlayer.setOnCompletionListener(this);
	
	
	AssetFileDescriptor afd;

	// pendingState values 1 to 7 choose a clip; every other value, including 0, plays the intro
	// clip.
	switch(engine.pendingState){
	case 1:
		afd = getBaseContext().getResources().openRawResourceFd(R.raw.hawgpen);
		break;
	case 2:
		afd = getBaseContext().getResources().openRawResourceFd(R.raw.pitstop);
		break;
	case 3:
		afd = getBaseContext().getResources().openRawResourceFd(R.raw.deeppockets);
		break;
	case 4:
		afd = getBaseContext().getResources().openRawResourceFd(R.raw.hardtimes);
		break;
	case 5:
		afd = getBaseContext().getResources().openRawResourceFd(R.raw.beachhouse);
		break;
	case 6:
		afd = getBaseContext().getResources().openRawResourceFd(R.raw.win);
		break;
	case 7:
		afd = getBaseContext().getResources().openRawResourceFd(R.raw.lose);
		break;
	default:
		afd = getBaseContext().getResources().openRawResourceFd(R.raw.intro);
		break;
	}
	

	
		// Errors are printed and end the video as its completion does, so the game goes on.
		try {
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			onCompletion(mediaPlayer);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			onCompletion(mediaPlayer);
		} catch (IOException e) {
			e.printStackTrace();
			onCompletion(mediaPlayer);
		}
	
}



@Override
public void onCompletion(MediaPlayer arg0) {
	System.out.println("Movie Done");
	mediaPlayer.stop();
	mediaPlayer.release();
	mediaPlayer = null;
	
	ViewGroup parent = (ViewGroup) m_Simple.getParent();
	System.out.println("Remove m_SimpleView");
	parent.removeView(m_Simple);
	
	
	File root = this.getFilesDir();
	Application ctx = getApplication();
	String dir = root.getPath();
	// The old view was removed by SwitchToVideoTask, so a fresh view and renderer are built. The
	// new renderer's onSurfaceChanged sets needsSetup, which makes a frame reload textures, fonts
	// and the room into the new GL context.
	m_View = new VirtualPoolView(ctx, this);
			
	System.out.println("Adding m_View to ContentView");

	this.addContentView(m_View, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT));
	// State 3 is also what the renderer picks at state 11 when prefs[22] is nonzero.
	this.engine.gameState = 3;
	
	System.out.println("OnComplete done");
	
	
	engine.prefs[23] = 0;
	engine.savePrefs();
	
}

/** Called when the activity is first created. */
@Override
protected void onCreate(Bundle savedInstanceState) {
	System.out.println("On Create");
	super.onCreate(savedInstanceState);
	// Window features must be requested before any content view is added, so this call precedes
	// addContentView.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
	assetSource = new AssetSource();
	assetSource.assetManager = getAssets();
	File root = this.getFilesDir();
	am =  (AudioManager)VirtualPool.this.getSystemService(Context.AUDIO_SERVICE);
	am.setMode(AudioManager.MODE_NORMAL );


	// The engine must exist before the view, because VirtualPoolView copies vp.engine into its
	// renderer in its constructor.
	this.engine = new PoolGame(assetSource,root.getPath(),am);
	

	Application ctx = getApplication();
	String dir = root.getPath();
	m_View = new VirtualPoolView(ctx, this);
			

	this.addContentView(m_View, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT));
	
	
	Context context = this.getApplicationContext();
	// Built now but not attached; SwitchToVideoTask adds it when a video is due.
	m_Simple = new SurfaceView(context);
	SurfaceHolder holder = m_Simple.getHolder();
	holder.addCallback(this);
	holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	
	
	String uid = Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	
}

@Override
protected void onDestroy() {
	super.onDestroy();
	System.out.println("On Destroy");

	System.out.println("Shutting down");
	if (mediaPlayer != null){
		mediaPlayer.release();
		mediaPlayer = null;
	}
	// Ending the game under the renderer's lock keeps it from happening mid-frame. The null engine
	// then makes every later onDrawFrame return at once.
	if (m_View.renderer != null){
		if (m_View.renderer.engine != null){
			synchronized ( m_View.renderer.lock )
			{
				m_View.renderer.engine.endGame();
				m_View.renderer.engine = null;
			}
			System.out.println("Getting rid of view");
			m_View = null;
			System.out.println("Shutdown complete");
		}
	}

}

@Override
protected void onPause() {
	super.onPause();
	// The video and the GL view both pause here and resume in onResume, where start continues the
	// paused player.
	if (mediaPlayer != null){
		mediaPlayer.pause();
	}
	if (m_View != null){
		m_View.onPause();
	}
	System.out.println("On Pause");
	System.out.println("OnPause complete");
}

@Override
public void onPrepared(MediaPlayer arg0) {
	
	SurfaceHolder holder = m_Simple.getHolder();
	holder.addCallback(this);

	
	mediaPlayer.setDisplay(holder);
	
	System.out.println("Video prepared");
	System.out.println("Video Width " + mediaPlayer.getVideoWidth() + " Height " + mediaPlayer.getVideoHeight());
	mediaPlayer.start();
}

@Override
protected void onResume() {
	System.out.println("On Resume");
	super.onResume();
	if (m_View != null){
		m_View.onResume();
	}
	
	if (mediaPlayer != null){
		
		mediaPlayer.start();
	}
}

@Override
protected void onStop() {
	System.out.println("On Stop");
	super.onStop();
}

@Override
public void onVideoSizeChanged(MediaPlayer arg0, int sizeWidth, int sizeHeight) {
	System.out.println("Size change " + sizeWidth + " " + sizeHeight);

}

@Override
public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	
}

@Override
public void surfaceCreated(SurfaceHolder holder) {
	
}

@Override
public void surfaceDestroyed(SurfaceHolder holder) {
	
}

}
