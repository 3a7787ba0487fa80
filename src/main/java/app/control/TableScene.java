/*
 * Routes every input frame of a table scene to one active child view, held in parent, and switches
 * that view and the camera through numbered states in setState. setup creates the child views,
 * gives each the shared keyCodes, track, world, camera and game through copySettings, lays out
 * nine touch buttons and a scroll bar, and picks the first view for the starting player. On each
 * call, dispatch offers a touch first to the scroll bar, then to the buttons, then maps keys to
 * states or synthetic events, drives the in-shot view, and passes what is left to parent. A view
 * answers with a result code. Requested states wait in pendingAction until the active view echoes
 * 16385, and only then does setState apply them. updateFade and paint run separately each frame,
 * and they read fadeAlpha, the button flags and the same turn state.
 */
package app.control;

import app.codec.Camera;
import app.codec.Pair;
import app.codec.BlockCoder;
import app.menu.SliderView;
import app.render.GlRenderer;
import app.render.data.Layer;
import app.render.data.Rect;

// 2D menu interface with buttons and slider bar that when touched emulate keystrokes
public final class TableScene extends InputHandler {

	/**
	 * Last value passed to setState, stored even when no case matches it.
	 */
	int requestedState;
	public AutoSteer cueView;
	SmoothTracker placementView;
	AimView  aimView;
	ZoomController panView;
	IdleState inShotView;
	public CameraView cameraView;
	/**
	 * Bit 2 asks for another rendered frame. dispatch clears the flags on entry and turns bit 2
	 * into needsRedraw in its final loop.
	 */
	int redrawFlags;
	/**
	 * Number of live entries in buttons. setup sets it to 9 (indices 0 to 8), and the layout,
	 * paint, hit-test and release loops all stop there.
	 */
	int buttonCount;
	DragTracker spinView;
	public ShotState     rackView;
	public CourseController  pocketPicker;
	/**
	 * idleView receives events while the scene only shows the table; savedView holds the view
	 * parked by state 33; previousView is the view states 3 and 20 return to.
	 */
	InputHandler  idleView;
	InputHandler  savedView;
	InputHandler  previousView;
	PanController ballInHandView;
	PointerController ballPicker;
	SwipeController freeOrbitView;
	SliderView    scrollBar;
	public StatusPanel statusPanel;
	int           savedYaw; // saved camera yaw
	int           savedPitch; // saved camera pitch
	public int    skillLevel;

	/**
	 * Copied from evt[3] at the start of each dispatch. updateFade and the camera animation in
	 * state 34 measure time from it.
	 */
	int           frameTime;  // in milliseconds

	/**
	 * Last touch point in overhead mode, used to turn a drag into focus movement.
	 */
	int touchX;
	int touchY;

	boolean       aimAidArmed;   // screen button-controlled Aim Aid setting
	public boolean       aimAidActive;  // runtime value of the Aim Aid setting

	/**
	 * Set when a shot starts or a re-rack is requested, cleared when a turn begins.
	 */
	boolean       cueLocked;

	/**
	 * Gates the keyCodes[26] key, which only reaches state 19 while this is true.
	 */
	boolean       allowShots;
	/**
	 * Set by state 1; the next dispatch sees it and re-aims, re-enters cueing and restarts the
	 * turn before handling its event.
	 */
	boolean 	  pendingRefresh=false;

	public int playerHeights[] = new int[2]; // per player value restored into the cue view
	/**
	 * Per-player pitch that is restored into cueView.lastAngle. A shot taken from cueView writes
	 * it back for the current player.
	 */
	int playerPitches[]=new int[2];
	/**
	 * -1 marks that updateFade has not run yet, so its first call assumes a 33 ms frame.
	 */
	int lastFrame=-1;

	/**
	 * True while savedFocus, savedCameraPos, savedYaw and savedPitch hold a camera that
	 * restoreCamera should bring back. Cases 2 and 24 save only when it is false, so the first
	 * saved camera survives repeated overhead requests.
	 */
	boolean cameraSaved;
	public boolean callShotEnabled;
	boolean shotStarted;
	boolean firstFrame;
	public int fadeAlpha;
	public boolean useSecondCue;
	public boolean needsRedraw;
	boolean frameChanged;
	int savedFocus[];
	int savedCameraPos[];
	/**
	 * Indices used across the class: 0 Overhead, 1 Zoom, 2 AdjustSpin, 3 MoveBall, 4 CallShot, 5
	 * StepBack, 6 AimAid or TrackLines, 7 Shoot, 8 Menu.
	 */
	ButtonPair buttons[];
	/**
	 * Index of the button currently latched on, or -1 for none. handleButton(lastButton) turns it
	 * off and undoes its state.
	 */
	int lastButton;
	/**
	 * Visibility of each button saved when state 18 hides them for the call-shot screen.
	 */
	boolean buttonStates[];
	public int homeTeam;
	/**
	 * Overhead zoom distances chosen by skill: a skillLevel below 3 uses minCameraDistance (130),
	 * otherwise maxCameraDistance (180).
	 */
	float maxCameraDistance;
	float minCameraDistance;
	boolean isDragging;
	/**
	 * Zoom used by the cueing, aiming and spin views, and restored by restoreCamera and
	 * placeCamera.
	 */
	float zoomFactor;
	/**
	 * State number a view asked for through a result code, or -1. It is applied only after the
	 * active view acknowledges it in dispatch's final loop.
	 */
	int pendingAction;
	boolean isReplay;
	public boolean inShot;
	boolean leavingShot;
	boolean wantsRestart;
	boolean ballsMoving;
	boolean allowCue;
	boolean isSpecial;
	/**
	 * Yaw left by placeCamera, either 0 or 131072, which state 32 copies into rackView.side.
	 */
	int lastDepth;
	/**
	 * 0 or 3, set by placeCamera to match the table end the camera was put at.
	 */
	int cameraMode;
	/**
	 * Length in milliseconds of the state-34 camera animation: 1000 after construction, 2500 while
	 * setup(0) runs its first beginTurn, and 2000 once setup returns.
	 */
	int timeLimit;
	boolean spareFlag;
	public int turnPhase;
	public int nextPhase;
	boolean touchEvent; // cleared by the views when a touch reaches them

	public TableScene()
	{
		cameraSaved=false;
		callShotEnabled=false;
		shotStarted=false;
		firstFrame=true;

		this.fadeAlpha = 255;
		this.useSecondCue=false;
		this.needsRedraw=false;
		this.frameChanged=false;

		savedFocus= new int[3];
		savedCameraPos=new int[3]; // world location of camera
		buttons=new ButtonPair[10];
		lastButton=-1;
		buttonStates = new boolean [16];
		homeTeam=0;

		maxCameraDistance = 180.0f;
		minCameraDistance = 130.0f;
		isDragging=false;
		zoomFactor=2.0f;

		state = 0;
		camera=null;
		pendingAction=-1;
		isReplay=false;
		inShot=false;
		leavingShot=false;
		wantsRestart=false;
		ballsMoving=false;
		allowCue=true;
		isSpecial=false;
		lastDepth=0;
		cameraSaved=false;
		// Starting camera heights for the two players. cueView picks them up by player index
		// whenever cueing resumes.
		playerHeights[0]=0x3A0000;
		playerHeights[1]=0x1B0000;
		playerPitches[0]=-100;
		playerPitches[1]=-100;
		cameraMode=0;
		timeLimit=1000;
		spareFlag=false;

		callShotEnabled=false;
		pendingRefresh=false;

		turnPhase = 1;
		nextPhase = 7;
		useSecondCue=false;
		// All 36 key slots start with one identical code, so until they are reassigned every key
		// test in dispatch compares against that same value, and the first test in order wins.
		keyCodes = new int[36];
		for( int i=0; i<36; ++i )
			keyCodes[i] = -5570646;
	}

	/**
	 * The scene and each child view end up holding the same keyCodes array and the same track,
	 * world, camera and game objects, so these fields must be set on the scene before setup calls
	 * this.
	 */
	private void copySettings(InputHandler t) // share the scene globals with a child view
	{
		t.keyCodes  = keyCodes;
		t.track = track;
		t.world = world;
		t.camera = camera;
		t.game = game;
	}

	/**
	 * Switches the active view (parent) and the camera for the requested state; requestedState
	 * keeps the last value asked for even when no case matches.
	 */
	private void setState(int toState)
	{
		requestedState = toState; // record state so someone else knows
		switch(toState)
		{
			// Leaving the table: pending world work is drained, the game moves to state 8, and
			// pendingRefresh makes the next dispatch rebuild the cueing view.
			case 1:
				world.drainPending();
				game.gameState=8;
				pendingRefresh=true;
				redrawFlags|=2; // render at least one more frame
				camera.viewDirty=true;
			break;
			case 2:  // overhead view of the table
				game.viewMode=4;
				// Lower skill levels get the closer overhead distance.
				if( skillLevel<3 )
					game.setZoom(minCameraDistance);
				else
					game.setZoom(maxCameraDistance);
				if( cameraSaved==false )
				{
					previousView = parent;
					parent = idleView;
					cameraSaved=true;
					savedFocus[0] = camera.focusPoint[0];
					savedFocus[1] = camera.focusPoint[1];
					savedFocus[2] = camera.focusPoint[2];
					savedYaw = camera.yaw;
					savedPitch = camera.pitch;
					savedCameraPos[0] = camera.cameraOffset[0];
					savedCameraPos[1] = camera.cameraOffset[1];
					savedCameraPos[2] = camera.cameraOffset[2];
					camera.focusPoint[0] = 0;
					camera.focusPoint[1] = 0;
					camera.focusPoint[2] = 0;
					// Angles here use a 262144-unit circle, so -65536 is minus a quarter turn for
					// both yaw and pitch.
					camera.yaw = -65536;
					camera.pitch = -65536;
					camera.cameraOffset[0]=0;
					camera.cameraOffset[1]=0;
					camera.cameraOffset[2] = game.zoomMax;
					camera.updateMatrix(); // apply any changes
					camera.uploadMatrix();
					camera.matrixDirty=true;
					camera.viewDirty=true;
					redrawFlags|=2; // render at least one more frame
				}
			break;
			// If the overhead view was entered from idleView, the return target becomes cueView
			// instead. Returning to cueing then picks turnState 6 when bit 2 of stateB.flags is
			// set, else 2, the same bit that shows the MoveBall button.
			case 3:
				game.viewMode=1;
				if( previousView == idleView )
					previousView = cueView;
				restoreCamera();
				parent = previousView;
				if( parent == cueView )   // returned to cueing mode
				{
					if ( (world.stateB.flags&2) != 0 )
						world.turnState = 6;
					else
						world.turnState = 2;
				}
			break;
			// Ball-in-hand mode. The view's timing and pointer fields are cleared before its
			// reset, and the camera height starts from player 0's stored value.
			case 11:
				game.viewMode=2;
				redrawFlags|=2; // render at least one more frame
				cueView.cameraHeight=playerHeights[0];
				previousView = parent;
				parent = ballInHandView;
				ballInHandView.dirty = false;
				ballInHandView.startTime=0;
				ballInHandView.lastEventTime=1;
				ballInHandView.pointerX = -1;
				ballInHandView.reset();
				redrawFlags|=2; // render at least one more frame
				camera.matrixDirty=true;
				camera.viewDirty=true;
			break;
			case 12: // back to cueing mode
				game.viewMode=1;
				game.setZoom(zoomFactor);
				if( cameraSaved==true )
					restoreCamera();

				// Leaving aimView carries its height into cueView and stores it for the current
				// player. When prefs[14] is nonzero the fixed height is stored instead, so that
				// player's next turn starts from the fixed height.
				if( parent == aimView )
				{
					cueView.cameraHeight=aimView.cameraHeight;
					if( game.prefs[14]== 0 )
						playerHeights[world.stateB.currentPlayer] = aimView.cameraHeight;
					else
						playerHeights[world.stateB.currentPlayer] = 0x1B0000;
				}
				else
				{
					cueView.cameraHeight=playerHeights[world.stateB.currentPlayer];
					cueView.lastAngle=playerPitches[world.stateB.currentPlayer];
				}
				parent = cueView;
				previousView = cueView;
				// The argument is true only when no balls are moving.
				cueView.resetState(!ballsMoving);
				ballInHandView.nearestIndex=0;
				ballPicker.nearestIndex=0;
				redrawFlags|=2; // render at least one more frame
				camera.matrixDirty=true;
			    camera.viewDirty=true;
			break;
			case 13:
				game.viewMode=5;
				game.setZoom(zoomFactor);
				if( cameraSaved==true )
					restoreCamera();
				parent = aimView;
				world.turnState = 17;
			break;
			case 14:
				game.setZoom(zoomFactor);
				if( cameraSaved==true )
					restoreCamera();
				parent = panView;
				previousView=parent;
				world.turnState = 4;
				redrawFlags|=2; // render at least one more frame
				camera.matrixDirty=true;
			    camera.viewDirty=true;
			break;
			case 15:
				if( cameraSaved==true )
					restoreCamera();
				parent = placementView;
				previousView=parent;
			break;
			// Ball picker: it zooms to 100 or 140 by skill and saves the camera each time it is
			// entered, then switches to the same top-down placement as the overhead view.
			case 16:
				if( skillLevel<3 )
					game.setZoom( 100.0f );
				else
					game.setZoom( 140.0f );
				parent = ballPicker;
				cameraSaved = true;
				savedYaw = camera.yaw;
				savedPitch = camera.pitch;
				savedFocus[0] = camera.focusPoint[0];
				savedFocus[1] = camera.focusPoint[1];
				savedFocus[2] = camera.focusPoint[2];
				savedCameraPos[0]= camera.cameraOffset[0];
				savedCameraPos[1]= camera.cameraOffset[1];
				savedCameraPos[2]= camera.cameraOffset[2];
				camera.focusPoint[0] = 0;
				camera.focusPoint[1] = 0;
				camera.focusPoint[2] = 0;
				camera.yaw = -65536;
				camera.pitch = -65536;
				camera.cameraOffset[0]=0;
				camera.cameraOffset[1]=0;
				camera.cameraOffset[2] = game.zoomMax;
				camera.updateMatrix(); // apply any changes
				camera.uploadMatrix();
				camera.matrixDirty=true;
				camera.viewDirty=true;
				redrawFlags|=2; // render at least one more frame
			break;
			// Shot replay: the shot parameters in stateA are copied into stateB before the world
			// starts its phase, then beginTurn picks the next view and placeCamera moves to a
			// table end.
			case 17:
				world.cueVisible=false;
				ballsMoving=true;
				inShotView.active=true;
				world.stateB.cueVel.x = world.stateA.cueVel.x;
				world.stateB.cueVel.y = world.stateA.cueVel.y;
				world.stateB.range = world.stateA.range;
				world.stateB.strength = world.stateA.strength;
				world.stateB.angle = world.stateA.angle;
				cueView.heading = world.stateB.angle;
				world.startPhase();
				inShot=true;
				cueLocked=false;
				allowShots=true;
				beginTurn();
				placeCamera();
				world.cueVisible=false;
			break;
			case 18: // call shot
				if( skillLevel<3 )
					game.setZoom( minCameraDistance );
				else
					game.setZoom( maxCameraDistance );
				cueView.fadeOut=false;
				fadeAlpha = 200;
				parent = pocketPicker;
				turnPhase=5;
				cameraSaved = true;
				savedFocus[0] = camera.focusPoint[0];
				savedFocus[1] = camera.focusPoint[1];
				savedFocus[2] = camera.focusPoint[2];
				savedCameraPos[0]=camera.cameraOffset[0];
				savedCameraPos[1]=camera.cameraOffset[1];
				savedCameraPos[2]=camera.cameraOffset[2];
				savedYaw = camera.yaw;
				savedPitch = camera.pitch;
				world.turnState = 14;
				aimAidActive = aimAidArmed;
				camera.focusPoint[0] = 0;
				camera.focusPoint[1] = 0;
				camera.focusPoint[2] = 0;
				camera.yaw = -65536;
				camera.pitch = -65536;
				camera.cameraOffset[0]=0;
				camera.cameraOffset[1]=0;
				camera.cameraOffset[2] = game.zoomMax;
				camera.updateMatrix(); // apply any changes
				camera.uploadMatrix();
				camera.matrixDirty=true;
				camera.viewDirty=true;
				camera.smooth=true;
				redrawFlags|=2; // render at least one more frame
				camera.needsUpload=true;
				camera.updateMode=2;
				track.multiplyMatrices();
				pocketPicker.reset();
				// hide all buttons except the Menu button, remembering their state
				for( int i=0; i<buttonCount; ++i )
				{
					if( i==8 )
						continue;
					buttonStates[i] = buttons[i].visible;
					buttons[i].visible=false;
				}
				// The Aim Aid button is switched off and hidden with the rest, but its state is
				// not saved into buttonStates.
				buttons[6].state=0;
				buttons[6].visible=false;

				buttons[4].visible=true; // Call Shot button back on
				buttons[4].state=1;
				// Latching button 4 means the next button press, or a pendingRefresh, runs
				// handleButton(4), which shows the normal buttons again and returns to cueing.
				lastButton = 4;
			break;
			// Re-rack: the shot ends, the rack view takes over at stage 6, and a restart is marked
			// for the next beginTurn.
			case 19:
				inShot=false;
				wantsRestart=true;
				parent = rackView;
				placeCamera();
				world.refreshRack();
				rackView.stage = 6;
				allowShots=false;
				cueLocked=true;
				world.cueVisible=true;
			break;
			// Returns to the previous view without restoring the camera, only syncing the cue
			// height and pitch.
			case 20:
				if( previousView == idleView )
					previousView = cueView;
				if( parent == aimView )
				{
					cueView.cameraHeight=aimView.cameraHeight;
					if( game.prefs[14]== 0 )
						playerHeights[world.stateB.currentPlayer] = aimView.cameraHeight;
					else
						playerHeights[world.stateB.currentPlayer] = 0x1B0000;
				}
				else
				{
					cueView.cameraHeight=playerHeights[world.stateB.currentPlayer];
					cueView.lastAngle=playerPitches[world.stateB.currentPlayer];
				}
				parent = previousView;
			break;
			// Spin adjustment view, with cueView switched to mode 1.
			case 21:
				game.viewMode=3;
				game.setZoom(zoomFactor);
				parent = spinView;
				cueView.mode = 1;
				world.turnState = 15;
			break;
			case 23: // back to cueing mode
				game.viewMode=1;
				game.setZoom(zoomFactor);
				if( cameraSaved==true )
					restoreCamera();

				cameraSaved=false;
				if( parent == aimView )
				{
					cueView.cameraHeight=aimView.cameraHeight;
					if( game.prefs[14]== 0 )
						playerHeights[world.stateB.currentPlayer] = aimView.cameraHeight;
					else
						playerHeights[world.stateB.currentPlayer] = 0x1B0000;
				}
				parent = cueView;
				previousView = cueView;
				cueView.resetState(false);
				ballInHandView.nearestIndex=0;
				ballPicker.nearestIndex=0;
				if ( (world.stateB.flags&2) != 0 )
					world.turnState = 6;
				else
					world.turnState = 2;
				redrawFlags|=2; // render at least one more frame
				camera.matrixDirty=true;
			    camera.viewDirty=true;
			break;
			case 24:
				// An already saved camera is kept, so leaving free orbit restores the camera from
				// before the first save.
				if( !cameraSaved )
				{
					savedFocus[0] = camera.focusPoint[0];
					savedFocus[1] = camera.focusPoint[1];
					savedFocus[2] = camera.focusPoint[2];
					savedYaw = camera.yaw;
					savedPitch = camera.pitch;
					savedCameraPos[0] = camera.cameraOffset[0];
					savedCameraPos[1] = camera.cameraOffset[1];
					savedCameraPos[2] = camera.cameraOffset[2];
				}
				turnPhase=0;
				previousView = parent;
				parent = idleView;
				cameraSaved=true;
				camera.focusPoint[0] = 0;
				camera.focusPoint[1] = 0;
				camera.focusPoint[2] = 0;
				camera.yaw = -65536;
				camera.pitch = -65536;
				camera.cameraOffset[0]=0;
				camera.cameraOffset[1]=0;
				camera.cameraOffset[2] = game.zoomMax;
				camera.updateMatrix(); // apply any changes
				camera.uploadMatrix();
				camera.matrixDirty=true;
				camera.viewDirty=true;
				camera.smooth=true;
				redrawFlags|=2; // render at least one more frame
				cueView.cameraHeight=playerHeights[0];
				// parent was set to idleView above and is now replaced by freeOrbitView, while
				// previousView keeps the view that was active before state 24.
				parent = freeOrbitView;
				freeOrbitView.offset[0]=0;
				freeOrbitView.offset[1]=0;
				freeOrbitView.offset[2]=0;
				freeOrbitView.camera.setPosition(freeOrbitView.offset);
				freeOrbitView.dragging=false;
				freeOrbitView.startTime=0;
				freeOrbitView.lastTime=0;
			break;
			// Step back: the per-player height and pitch chosen first are then replaced by fixed
			// values. Only the playerHeights update made when leaving aimView lasts.
			case 25:
				game.viewMode=1;
				game.setZoom( zoomFactor );
				if( cameraSaved==true )
					restoreCamera();

				if( parent == aimView )
				{
					cueView.cameraHeight=aimView.cameraHeight;
					if( game.prefs[14]== 0 )
						playerHeights[world.stateB.currentPlayer] = aimView.cameraHeight;
					else
						playerHeights[world.stateB.currentPlayer] = 0x1B0000;
				}
				else
				{
					cueView.cameraHeight=playerHeights[world.stateB.currentPlayer];
					cueView.lastAngle=playerPitches[world.stateB.currentPlayer];
				}
				parent = cueView;
				previousView = cueView;
				cueView.cameraHeight=2621440;
				cueView.lastAngle=-1941;
				cueView.paused=true;
				cueView.resetState(!ballsMoving);
				world.cueVisible=false;
				ballInHandView.nearestIndex=0;
				ballPicker.nearestIndex=0;
				if ( (world.stateB.flags&2) != 0 )
					world.turnState = 6;
				else
					world.turnState = 2;
				redrawFlags|=2; // render at least one more frame
				camera.matrixDirty=true;
			    camera.viewDirty=true;
			break;
			case 32: // show the rack screen
			{
				parent = rackView;
				rackView.stage = 0;
				rackView.side=lastDepth;
				// With prefs[15] set, the rack view looks along the table from the end given by
				// side, like placeCamera does. Otherwise it gets the same top-down camera as the
				// overhead view, at the overhead zoom.
				if ( rackView.game.prefs[15]!= 0 )
				{
					rackView.position[0] = 0;
					rackView.position[1] = 2122304;
					if( rackView.side!=0 )
						rackView.position[2] = -rackView.game.tableLength;
					else
						rackView.position[2] = rackView.game.tableLength;
					rackView.camera.setPosition(rackView.position );
					rackView.camera.setHeight(rackView.game.zoomMin );
					rackView.camera.yaw = rackView.side ;
					rackView.camera.pitch = -24192;
				}
				else
				{
					rackView.position[0] = 0;
					rackView.position[1] = 0;
					rackView.position[2] = 0;
					rackView.camera.setPosition(rackView.position );
					rackView.camera.yaw = -65536;
					rackView.camera.pitch = -65536;
					rackView.camera.cameraOffset[0]=0;
					rackView.camera.cameraOffset[1]=0;
					rackView.camera.setHeight(rackView.game.zoomMax );
					rackView.game.scene.cameraSaved = true;

					TableScene scene = rackView.game.scene;
					if( scene.skillLevel<3 )
						scene.game.setZoom(scene.minCameraDistance);
					else
						scene.game.setZoom(scene.maxCameraDistance);
				}
				rackView.camera.updateMatrix();
				rackView.camera.uploadMatrix();
				camera.matrixDirty=true;
				camera.viewDirty=true;
				world.turnState = 13;
				redrawFlags|=2; // render at least one more frame
			}
			break;
			// Used when a shot is taken: the active view is parked and events go to idleView while
			// balls move.
			case 33:
				savedView = parent;
				parent = idleView;
			break;
			// Aims the cue, moves the camera focus onto it without a visible jump, and starts a
			// timed camera flight to the cueing position.
			case 34:
			{
				callShotEnabled=false;
				// Aligning the cue needs a started game; otherwise the cue is put at sprite 0's
				// position with x and z negated, at focusHeight.
				if( allowCue && world.playerMode!=0 )
				{
					if( isSpecial )
					{
						cueView.alignHeading();
					}
					else
					{
						cueView.findBestTarget();
						if( world.gameType == 2 )
						{
							callShotEnabled=false;
							if( world.hasMatch() )
								callShotEnabled=true;
						}
					}
				}
				else
				{
					cueView.world.getSpritePosition( 0,cueView.targetOffset);
					cueView.targetOffset[0]*=-1;
					cueView.targetOffset[1]=cueView.focusHeight;
					cueView.targetOffset[2]*=-1;
					cueView.heading=cueView.world.stateB.angle;
				}
				if( cameraSaved ){
					restoreCamera();
					placeCamera();
				}
				// move the camera focus to the cue position and compensate its position
				Camera cam = camera;
				int target[] = cueView.targetOffset;
				Pair pcos = new Pair();
				int delta[] = new int[3];
				// The focus jumps straight to the cue position. The same delta is subtracted from
				// cameraOffset after rotating it first by yaw (giving dx and dz) and then by pitch
				// (giving the y and z shifts), so the offset is applied in the camera's own frame.
				delta[0] = target[0]-cam.focusPoint[0];
				cam.focusPoint[0]= target[0] ;
				delta[1] = target[1]-cam.focusPoint[1];
				cam.focusPoint[1]= target[1] ;
				delta[2] = target[2]-cam.focusPoint[2];
				cam.focusPoint[2]= target[2] ;
				BlockCoder.fillSinCos(cam.yaw, pcos);
				// Both sine and cosine are shifted right by 14 before the products, and each
				// product is shifted right by 16, with long arithmetic so the multiplications
				// cannot overflow.
				int cosYaw = pcos.second >> 14;
				int sinYaw = pcos.first >> 14;
				int dx = (int) ((long)delta[0] * cosYaw - (long)delta[2] * sinYaw >> 16);
				cam.cameraOffset[0]-=dx;
				int dz = (int) ((long)delta[0] * sinYaw + (long)delta[2] * cosYaw >> 16);
				BlockCoder.fillSinCos(cam.pitch, pcos);
				int cosPitch = pcos.second >> 14;
				int sinPitch = pcos.first >> 14;
				long dy = (long)delta[1] * cosPitch + (long)dz * sinPitch;
				cam.cameraOffset[1]-=(int)(dy >> 16);
				long dd = (long)dz * cosPitch - (long)sinPitch * delta[1];
				cam.cameraOffset[2]-=(int)(dd >> 16);

				// The animation ends at x and y 0 and at the stored height of the player whose
				// turn it is; playerPitches supplies the end pitch through lastAngle.
				int endPosition[]={0,0,playerHeights[world.stateB.currentPlayer]};
				cueView.lastAngle=playerPitches[world.stateB.currentPlayer];
				cueView.recenter();
				game.needsRedraw = true;
				camera.viewDirty=true;

				// animate the camera from its current place to the cue view
				CameraView view = cameraView;
				view.frames = 0;
				view.startPos[0] = camera.cameraOffset[0];
				view.startPos[1] = camera.cameraOffset[1];
				view.startPos[2] = camera.cameraOffset[2];
				view.endPos[0] = endPosition[0];
				view.endPos[1] = endPosition[1];
				view.endPos[2] = endPosition[2];
				view.startPitch = camera.pitch;
				view.startYaw = camera.yaw;
				view.beginTime = frameTime;
				view.endPitch = cueView.lastAngle;
				// Only the end yaw is masked into 0..262143, so the wrap below must correct a
				// start yaw outside that range.
				view.endYaw = cueView.heading & 0x3ffff;
				// With the default timeLimit of 1000 and frameTime 5000, the flight runs from 5000
				// to 6000 ms, with a duration of 1000.
				view.endTime = frameTime+timeLimit;
				view.duration = view.endTime - view.beginTime;
				view.pitchDelta = view.endPitch - view.startPitch;
				view.yawDelta = view.endYaw - view.startYaw;
				view.posDelta[0] = view.endPos[0] - view.startPos[0];
				view.posDelta[1] = view.endPos[1] - view.startPos[1];
				view.posDelta[2] = view.endPos[2] - view.startPos[2];
				// take the short way around the circle
				if( view.yawDelta > 131072 )
					view.yawDelta -= 262144;
				else if( view.yawDelta < -131072 )
					view.yawDelta += 262144;
				if( view.pitchDelta > 131072 )
					view.pitchDelta -= 262144;
				else if( view.pitchDelta < -131072 )
					view.pitchDelta += 262144;
				view.camera.updateMode = 0;
				view.camera.needsUpload = true;
				// While cameraView is active, updateFade fades the buttons out and button presses
				// pass straight to the view.
				parent = cameraView;
			}
			break;
		}
	}

	/**
	 * Turns a latched button off and undoes what pressing it did. 0 leaves overhead, 1 to 3 go
	 * back to cueing, 4 restores the buttons the call-shot screen hid, 5 resumes cueing with the
	 * player's stored camera, and 6 disables Aim Aid. A negative index does nothing.
	 */
	private void handleButton(int btn)
	{
		if (btn < 0)
			return;

		if( btn >= 0 )
			buttons[btn].state=0; // reset last button to off state

		switch( btn )
		{
			case 0:
				setState(3);
			break;

			case 1:
			case 2:
			case 3:
				setState(23);
			break;
			case 4:
				buttons[0].visible=true;
				buttons[1].visible=true;
				buttons[2].visible=true;
				buttons[5].visible=true;
				buttons[7].visible=false;
				if ( game.prefs[18] !=0 )
					buttons[7].visible=true;

				// MoveBall is offered when bit 2 of stateB.flags is set or in playerMode 0.
				if( (world.stateB.flags&2)!=0 ||world.playerMode==0 )
					buttons[3].visible=true;
				else
					buttons[3].visible=false;

				if( callShotEnabled )
					buttons[4].visible=true;
				else
					buttons[4].visible=false;

				if( world.playerMode==0 )
				{
					buttons[6].visible=true;
				}

				buttons[6].visible=true;
				cueView.findBestTarget();
				setState(23);
			break;

			case 5:
				cueView.cameraHeight=playerHeights[world.stateB.currentPlayer];
				cueView.lastAngle=playerPitches[world.stateB.currentPlayer];
				cueView.paused=false;
				world.cueVisible=true;
				setState(12);
			break;

			case 6:
				aimAidArmed=false;
				aimAidActive=false;
				if ( game.prefs[18] ==0 )
					scrollBar.setValue(0);
				buttons[7].visible=false;
			break;
		}
	}

	/**
	 * Decides what the new turn shows. Player 1 in playerMode 2 gets the rack screen. A plain turn
	 * gets the call-shot screen or the state-34 camera flight. A restart or moving balls gets free
	 * orbit. Then turnState follows bit 2 of stateB.flags.
	 */
	private void beginTurn()
	{
		game.needsRedraw=true;

		// useSecondCue forces player 1's turn before any of the tests below.
		if( useSecondCue ){
			world.stateB.currentPlayer=1;
		}

		if( world.stateB.currentPlayer!=0 && world.playerMode==2 )
		{
			game.needsRedraw=true;
			setState(32);
		}
		else
		{
			// Call shot is offered only in game type 2 when the world reports a match.
			if( !wantsRestart && !ballsMoving )
			{
				callShotEnabled=false;
				if( world.gameType == 2 && world.hasMatch() )
					callShotEnabled=true;

				if( callShotEnabled )
				{
					setState(18);
					turnPhase=5;
				}
				else
					setState(34);

				game.needsRedraw=true;
				// Cue velocity in stateB is cleared for every playerMode except 0.
				if( world.playerMode!=0 )
				{
					world.stateB.cueVel.x=0;
					world.stateB.cueVel.y=0;
				}
			}
			else
			{
				// The restart flag is consumed here, so the next beginTurn takes the normal path.
				wantsRestart = false;
				cueView.resetState(false);
				setState(24);
			}
			if( ( world.stateB.flags&2 )!=0 )
				world.turnState = 6;
			else
				world.turnState = 2;
		}
	}

	/**
	 * Copies the saved focus, offset, yaw and pitch back and clears cameraSaved, so it should run
	 * only after one of the save paths has filled them. The camera stays locked only while the
	 * matrix is rebuilt and uploaded.
	 */
	private void restoreCamera()
	{
		game.setZoom( zoomFactor );
		cameraSaved = false;
		camera.smooth=false;
		camera.focusPoint[0] = savedFocus[0];
		camera.focusPoint[1] = savedFocus[1];
		camera.focusPoint[2] = savedFocus[2];
		camera.cameraOffset[0]= savedCameraPos[0];
		camera.cameraOffset[1]= savedCameraPos[1];
		camera.cameraOffset[2]= savedCameraPos[2];
		camera.yaw = savedYaw;
		camera.pitch = savedPitch;
		camera.locked=true;
		camera.updateMatrix();
		camera.uploadMatrix();
		camera.locked=false;
		camera.matrixDirty=true;
		camera.viewDirty=true;
		camera.useFocus=false;
		world.hiFlag=false;
		// parent becomes cueView here. Callers such as states 3, 13, 14 and 15 assign parent again
		// afterwards.
		parent = cueView;

		redrawFlags|=2; // render at least one more frame
		cueView.mode = 0;
	}

	/**
	 * Releases each button's images; an image whose tryRemove() reports failure is kept, so a later
	 * call tries it again.
	 */
	public final void releaseButtons()
	{
		for( int i=0; i<buttonCount; ++i )
		{
			ButtonPair t = buttons[i];
			System.out.println("Release touchButton");

			if( t.onImage!=null )  {
				if(t.onImage.tryRemove())
					t.onImage=null;
				else
					System.out.println("Couldn't release On ");
			}
			if( t.offImage!=null )  {
				if(t.offImage.tryRemove())
					t.offImage=null;
				else
					System.out.println("Couldn't release Off");
			}
		}
	}

	/**
	 * Builds the child views, the buttons and the scroll bar, then prepares the table for the
	 * given mode. Mode 0 resets the table, picks a random first player and ends with beginTurn.
	 * Mode 1 parks on idleView with panView as the return target. Any other mode re-aims the cue
	 * for the current player. It always returns 0.
	 */
	public final int setup(int mode)
	{
		idleView = new InputHandler();
		copySettings(idleView);
		idleView.attach(this, camera);
		cueView = new AutoSteer();
		copySettings(cueView);
		cueView.attach(this, camera);
		aimView = new AimView();
		copySettings(aimView);
		aimView.attach(this, camera);
		panView = new ZoomController();
		copySettings(panView);
		panView.attach(this, camera);
		ballInHandView = new PanController();
		copySettings(ballInHandView);
		ballInHandView.attach(this, camera);
		ballPicker = new PointerController();
		copySettings(ballPicker);
		ballPicker.attach(this, camera);
		inShotView = new IdleState();
		copySettings(inShotView);
		inShotView.attach(this, camera);
		statusPanel = new StatusPanel();
		copySettings(statusPanel);
		statusPanel.attach(this, camera);
		rackView = new ShotState();
		copySettings(rackView);
		rackView.attach(this, camera);
		rackView.skill = skillLevel;
		cameraView = new CameraView();
		copySettings(cameraView);
		cameraView.attach(this, camera);
		pocketPicker = new CourseController();
		copySettings(pocketPicker);
		pocketPicker.attach(this, camera);
		// The pocket picker needs the view size before its reset.
		pocketPicker.spanX = track.viewWidth;
		pocketPicker.spanY = track.viewHeight;
		pocketPicker.reset();
		placementView = new SmoothTracker();
		copySettings(placementView);
		placementView.attach(this, camera);
		spinView = new DragTracker();
		copySettings(spinView);
		spinView.attach(this, camera);
		freeOrbitView = new SwipeController();
		copySettings(freeOrbitView);
		freeOrbitView.attach(this, camera);
		// Until a state sets it, returning from overhead falls back from idleView to cueView in
		// state 3.
		previousView = idleView;
		cueView.cameraHeight = playerHeights[0];
		cueView.lastAngle = playerPitches[0];
		aimView.cameraHeight = playerHeights[0];

		// lay out the on-screen buttons
		int size = track.screenHeight / 10;
		// Buttons are a tenth of the screen height, or 64 when that would exceed 64. A
		// 480-pixel screen gives 48, placing left buttons at x 0, 52 and 104 and Shoot at 156, and
		// right ones at right, right-52 and right-104, with Aim Aid at right-156.
		if( size > 64 )
			size = 64;
		// Every button except Menu sits in one row along the bottom edge of the screen.
		int top = track.screenHeight - size;
		int right = track.screenWidth - size;
		float scale = track.fontScale;
		buttons[0] = new ButtonPair();
		buttons[0].setup(track, "Overhead", 0, size, top, size);
		buttons[0].visible = true;
		buttons[1] = new ButtonPair();
		buttons[1].setup(track, "Zoom", (size + 4) * 1, size, top, size);
		buttons[1].visible = true;
		buttons[2] = new ButtonPair();
		buttons[2].setup(track, "AdjustSpin", (size + 4) * 2, size, top, size);
		buttons[2].visible = true;
		buttons[4] = new ButtonPair();
		buttons[4].setup(track, "CallShot", right - (size + 4) * 0, size, top, size);
		buttons[4].visible = false;
		buttons[3] = new ButtonPair();
		buttons[3].setup(track, "MoveBall", right - (size + 4) * 1, size, top, size);
		buttons[3].visible = false;
		buttons[5] = new ButtonPair();
		buttons[5].setup(track, "StepBack", right - (size + 4) * 2, size, top, size);
		buttons[5].visible = true;
		int aimX = right - (size + 4) * 3;
		buttons[6] = new ButtonPair();
		// In playerMode 0 slot 6 is the TrackLines button. Otherwise it is AimAid, and its
		// starting state and both Aim Aid flags come from prefs[25].
		if( world.playerMode == 0 )
		{
			buttons[6].setup(track, "TrackLines", aimX, size, top, size);
			buttons[6].visible = true;
		}
		else
		{
			buttons[6].setup(track, "AimAid", aimX, size, top, size);
			buttons[6].visible = true;
			if( game.prefs[25] != 0 )
			{
				buttons[6].state = 1;
				aimAidArmed = true;
				aimAidActive = true;
			}
			else
			{
				buttons[6].state = 0;
				aimAidArmed = false;
				aimAidActive = false;
			}
		}
		int shootX = (size + 4) * 3;
		buttons[7] = new ButtonPair();
		buttons[7].setup(track, "Shoot", shootX, size, top, size);
		buttons[7].visible = false;
		if( game.prefs[18] != 0 )
			buttons[7].visible = true;
		// Centres the Menu button vertically in the HUD band, but never less than 2 pixels from
		// the top, and uses that gap on the right too. With hudHeight 60 and size 48, menuY is 8
		// and the button starts 56 pixels from the right edge.
		int menuY = (game.hudHeight + 4 - size) / 2;
		if( menuY < 2 )
			menuY = 2;
		int menuX = track.screenWidth - (size + menuY);
		buttons[8] = new ButtonPair();
		buttons[8].setup(track, "Menu", menuX, size, menuY, size);
		buttons[8].visible = true;
		buttons[8].offColor = -1;
		buttonCount = 9;
		// fontScale is written back to the value read before the buttons were built.
		track.fontScale = scale;

		Rect area = new Rect();
		int palette[] = {2147483488, 2147483392, -2894893, 2147483392, 2143996416};
		// The slider rectangle is in 16.16 fractions of the screen. On an 800-pixel-wide screen,
		// left is 163840/800 = 204 and right is (796*65536+32768)/800 = 65249, with the added
		// 32768 rounding to nearest.
		area.left = 163840 / track.screenWidth;
		area.right = ((track.screenWidth - 4) * 65536 + 32768) / track.screenWidth;
		area.top = (game.hudHeight + 4) * 65536 / track.screenHeight;
		area.bottom = area.top + 5000;
		scrollBar = new SliderView();
		// Styling and layout run only when attachTo returns true.
		if( scrollBar.attachTo(track, null, area, "ScrollBar", 10, 268435552, 0, 1005, 0) )
		{
			scrollBar.setAccentColor(0);
			scrollBar.setTextColor(-14474496);
			scrollBar.setBorderColor(0);
			scrollBar.setPalette(palette);
			scrollBar.setIcon(game.font);
			scrollBar.initRange();
			scrollBar.layout();
			scrollBar.refresh();
		}
		parent = cueView;
		cueLocked = false;
		allowShots = false;
		frameTime = game.timer.elapsed();
		placementView.reset();
		if( mode == 0 )
		{
			world.setupMode(world.gameType);
			world.resetTable();
		}
		// Game types 3 to 6 set isSpecial, which makes the cue align its heading instead of
		// searching for the best target.
		switch( world.gameType )
		{
			case 3:
			case 4:
			case 5:
			case 6:
				isSpecial = true;
				break;
			default:
				isSpecial = false;
				break;
		}
		// Refreshes the world and recomputes stateB.range from the cue position and velocity.
		world.refresh();
		// locked is held only while the cue elevation is recomputed.
		camera.locked = true;
		world.stateB.range = world.castRay(world.stateB.cuePos, world.stateB.cueVel);
		camera.locked = false;
		if( mode == 0 )
		{
			// In a new game the low bit of the world's next random number picks who breaks.
			if( (world.nextRandom() & 1) == 0 )
				world.stateB.currentPlayer = 0;
			else
				world.stateB.currentPlayer = 1;
		}
		// Player 1 in playerMode 2 starts on the rack screen. previousView is set after
		// setState(32) so that cueing is the return target.
		if( world.stateB.currentPlayer != 0 && world.playerMode == 2 )
		{
			placeCamera();
			parent = rackView;
			setState(32);
			previousView = cueView;
		}
		else
		{
			if( mode == 0 )
			{
				cueView.heading = 0;
				world.stateB.angle = 0;
				cueView.cameraHeight = playerHeights[0];
				cueView.reset();
				cueView.cameraHeight = playerHeights[0];
				// Opening camera for a new game: it looks from a fixed point along the table, with
				// yaw 131072 (half a turn) and a height chosen by skill.
				camera.cameraOffset[2] = world.baseHeight * 2;
				placementView.buffer[0] = 0;
				placementView.buffer[1] = 504608;
				camera.yaw &= 0x3ffff;
				placementView.buffer[2] = -6016164;
				camera.setPosition(placementView.buffer);
				if( skillLevel < 3 )
					camera.setHeight(6055904);
				else
					camera.setHeight(7555904);
				camera.yaw = 131072;
				cameraMode = 0;
				// The longer 2500 ms applies to the camera flight that beginTurn starts at the end
				// of setup(0). timeLimit is then reset to 2000.
				timeLimit = 2500;
				parent = cueView;
				previousView = cueView;
				placeCamera();
			}
			else if( mode == 1 )
			{
				placeCamera();
				cueLocked = false;
				allowShots = true;
				parent = idleView;
				previousView = panView;
				world.cueVisible = true;
			}
			else
			{
				cueLocked = false;
				allowShots = true;
				cueView.cameraHeight = playerHeights[world.stateB.currentPlayer];
				cueView.lastAngle = playerPitches[world.stateB.currentPlayer];
				parent = cueView;
				cueView.recenter();
				// The cue target is sprite 0's position with x and z negated, at focusHeight, and
				// the camera is placed there with the turn's angle and the player's stored pitch
				// and height.
				AutoSteer cue = cueView;
				cue.world.getSpritePosition(0, cue.targetOffset);
				cue.targetOffset[0] *= -1;
				cue.targetOffset[1] = cue.focusHeight;
				cue.targetOffset[2] *= -1;
				// world.cueVisible is set only when the cue view is not paused.
				if( !cue.paused )
					cue.world.cueVisible = true;
				cue.camera.setPosition(cue.targetOffset);
				cue.camera.yaw = cue.world.stateB.angle;
				cue.camera.pitch = cue.lastAngle;
				cue.camera.setHeight(cue.cameraHeight);
				cue.camera.updateMatrix();
				cue.camera.uploadMatrix();
				cue.heading = cue.camera.yaw;
				cue.lastAngle = cue.camera.pitch;
				cue.active = false;
				cue.needsReset = true;
				cue.fadeOut = false;
				previousView = cueView;
			}
			// For game type 2 the match mask is built before asking whether call shot is possible,
			// and a match opens the call-shot screen.
			callShotEnabled = false;
			if( world.gameType == 2 )
			{
				world.buildMatchMask();
				if( world.hasMatch() )
					callShotEnabled = true;
			}
			if( callShotEnabled )
			{
				setState(18);
				turnPhase = 5;
			}
		}
		if( mode == 0 )
			beginTurn();
		timeLimit = 2000;
		return 0;
	}

	/**
	 * Puts the camera at one end of the table, looking along it at a fixed pitch of -24192 and
	 * zoomMin height, and records the chosen yaw in lastDepth.
	 */
	final void placeCamera()
	{
		game.setZoom(zoomFactor);

		placementView.buffer[0] =0;
		placementView.buffer[1] =2122304;
		// Masking brings yaw into 0..262143 before the test; -65536 becomes 196608 and so picks
		// the -tableLength end, facing 131072.
		camera.yaw&=0x3ffff;

		// Example: yaw 10000 is outside 65536..196608, so the camera goes to the +tableLength end
		// with yaw 0 and cameraMode 0.
		if( camera.yaw>=65536 && camera.yaw<=196608 )
		{
			placementView.buffer[2] = -game.tableLength;
			camera.setPosition(placementView.buffer);
			camera.yaw=131072;
			camera.setHeight(game.zoomMin);
			cameraMode=3;
		}
		else
		{
			placementView.buffer[2] = game.tableLength;
			camera.setPosition(placementView.buffer);
			camera.setHeight(game.zoomMin);
			camera.yaw=0;
			cameraMode=0;
		}
		lastDepth=camera.yaw;
		camera.locked=false;
		camera.pitch=-24192;
		camera.updateMatrix(); // apply any changes
		camera.uploadMatrix();
		camera.updateMode=1;
		camera.needsUpload=true;
	}

	// fade the buttons in or out depending on the active view
	public final void updateFade()
	{
		// Each frame step is the real elapsed time, but it falls back to 33 ms on the first call,
		// on a negative delta, or on a jump over 60 ms.
		int frameDelta = 33;

		if( lastFrame==-1 )
			lastFrame = frameTime-33;
		int delta = frameTime-lastFrame;
		if( delta > 60 ) // possibly a garbage collection or a pause
			delta = 33;
		if( delta >= 0 )
			frameDelta = delta;

		lastFrame = frameTime;

		// At 33 ms a frame, fading in adds 33/2000*255 = 4.2 and fading out removes 16.8. Each
		// step is truncated to an int, so fading in gains 4 per frame and reaches 200 from 0 in
		// about 50 frames.
		float fadeIn = frameDelta / 2000.0f * 255.0f;
		float fadeOut = frameDelta / 500.0f * 255.0f;

		// Checks run in order, so a later true condition overrides an earlier one. While inShot
		// the value is 0 before the foul and cueView checks.
		if( parent==rackView )
		{
			fadeAlpha=(int)(fadeAlpha+fadeIn);
			if( fadeAlpha>200 )
				fadeAlpha=200;
		}

		if( parent==cameraView )
		{
			fadeAlpha=(int)(fadeAlpha-fadeOut);
			if( fadeAlpha<=0 )
				fadeAlpha=0;
		}
		if( inShot )
		{
			fadeAlpha=(int)(fadeAlpha-fadeOut);
			if( fadeAlpha<=0 )
				fadeAlpha=0;
			fadeAlpha=0;
		}
		// The cueView branch below still runs after this, so with cueView active a pending foul
		// ends at 200 or a faded value, not 255.
		if( world.foulPending )
			fadeAlpha=255;

		if( parent==cueView )
		{
			if( cueView.fadeOut )
			{
				fadeAlpha=(int)(fadeAlpha-fadeOut);
				if( fadeAlpha<=0 )
					fadeAlpha=0;
			}
			else
			{
				fadeAlpha=(int)(fadeAlpha+fadeIn);
				if( fadeAlpha>200 )
					fadeAlpha=200;
			}
		}
	}

	/**
	 * Draws the call-shot hint, the scroll bar and the visible buttons, tinted by fadeAlpha. On
	 * the opponent's turn in playerMode 2 the method returns after the first block, so neither the
	 * scroll bar nor the buttons are drawn.
	 */
	public final void paint()
	{
		// The clip layer covers 0..1048575 on both axes, so the scroll bar is not clipped in
		// practice.
		Layer clipArea = new Layer();
		clipArea.bounds.left =0;
		clipArea.bounds.top =0;
		clipArea.bounds.bottom =1048575;
		clipArea.bounds.right =1048575;

		if( callShotEnabled && parent == pocketPicker)
		{
			// The two hint lines sit above the nine-tenths mark of the screen, spaced by the
			// font's bitmapWidth.
			int bottom = track.screenHeight * 9 / 10 - game.font.bitmapWidth*2;
			GlRenderer.drawText(game.font, 10, bottom, "Touch Pocket for 8-ball", -1);
			bottom += game.font.bitmapWidth;
			GlRenderer.drawText(game.font, 10, bottom, "Touch Call Shot to exit", -1);
		}

		if( game.prefs[18] != 0
			|| aimAidActive && world.playerMode==0 )
		{
			if( world.stateB.currentPlayer!=homeTeam && world.playerMode==2 )
			{
				return;
			}
			scrollBar.paint(clipArea);
		}

		if( world.stateB.currentPlayer==homeTeam || world.playerMode!=2 )
		{
			// fadeAlpha goes into the top byte over white, so 200 gives 0xC8FFFFFF for every
			// button and for the tinted scroll-bar colours.
			int color = fadeAlpha<<24 | 0xFFFFFF;

			scrollBar.palette[0] = scrollBar.palette[0] & 0xFFFFFF | fadeAlpha<<24;
			scrollBar.palette[2] = scrollBar.palette[2] & 0xFFFFFF | fadeAlpha<<24;
			scrollBar.accentColor = scrollBar.accentColor & 0xFFFFFF | fadeAlpha<<24;
			scrollBar.textColor = scrollBar.textColor & 0xFFFFFF | fadeAlpha<<24;
			// MoveBall and CallShot visibility is recomputed every paint from the turn flags and
			// callShotEnabled, overriding what handleButton set.
			if( (world.stateB.flags&2)==0 && world.playerMode!=0 )
				buttons[3].visible=false;
			else
				buttons[3].visible=true;

			if( callShotEnabled )
				buttons[4].visible=true;
			else
				buttons[4].visible=false;

			for( int i=0; i<buttonCount; ++i )
			{
				buttons[i].offColor = color;
				buttons[i].onColor = color;
				ButtonPair b = buttons[i];
				if( b.visible )
				{
					// A latched button (state 1) draws its on image, any other state its off
					// image.
					if( b.state==1 )
						b.renderer.drawTexturedRect(b.onImage, b.bounds, b.anchor, b.onColor);
					else
						b.renderer.drawTexturedRect(b.offImage, b.bounds, b.anchor, b.offColor);
				}
			}
		}
	}

	/**
	 * Takes one event as {type, key or data, packed touch point, time} and returns 0 after result
	 * handling, or 1 when bit 8 of stateB.flags is set.
	 */
	@Override
	public final int dispatch( int [] inputEvents )
	{
		int result = 1;
		int evt[] = new int[4];

		// A pending leave-table request rebuilds cueing before this frame's event: it re-aims,
		// resets the cue, enters state 12, runs beginTurn and releases the latched button unless
		// it is Aim Aid.
		if( pendingRefresh )
		{
			buttons[7].visible=false;
			if ( game.prefs[18] !=0 )
				buttons[7].visible=true;

			if(isSpecial)
			{
				cueView.alignHeading();
			}
			else
			{
				cueView.findBestTarget();
			}
			cueView.resetState(true);

			if ( (world.stateB.flags&2) != 0 )
			{
				setState(12);
				turnPhase=1;
			}
			else
			{
				setState(12);
				turnPhase=0;
				turnPhase=1;
			}
			beginTurn();
			if( lastButton != 6 )
				handleButton(lastButton);
			pendingRefresh=false;
		}

		// Works on a copy, so the caller's array is never changed when events are rewritten below.
		evt[0]=inputEvents[0];
		evt[1]=inputEvents[1];
		evt[2]=inputEvents[2];
		evt[3]=inputEvents[3];

		frameTime=evt[3];
		redrawFlags=0;

		boolean consumed;
		switch(evt[0])
		{
			// 512, 513 and 514 are the touch move, press and release handled below; a touch the
			// scroll bar takes does not reach the buttons or the view. As in the menus, the
			// widget takes a press in dispatchPress (it captures the touch) and a move in
			// dispatchMove (it drags the thumb).
			case 512:
				consumed = scrollBar.dispatchMove(evt[1], evt[2]);
			break;
			case 513:
				consumed = scrollBar.dispatchPress(evt[1], evt[2]);
			break;
			case 514:
				consumed = scrollBar.dispatchRelease(evt[1], evt[2]);
			break;
			default:
				consumed = false;
			break;
		}

		int handled;
		if (consumed)
		{
			camera.viewDirty = true;
			handled = 1;
		}
		else if( world.stateB.currentPlayer == homeTeam
				|| world.playerMode != 2)
		{
			if( evt[0]== 514 )
			{
				// Releasing in the overhead view snaps the focus back to the table centre and
				// restores the overhead zoom.
				if( parent == idleView && game.viewMode == 4 )
				{
					camera.focusPoint[0]=0;
					camera.focusPoint[2]=0;
					camera.cameraOffset[2] = game.zoomMax;

					if( skillLevel<3 )
						game.setZoom( minCameraDistance );
					else
						game.setZoom( maxCameraDistance );

					camera.updateMatrix();
					camera.uploadMatrix();
					camera.matrixDirty=true;
					redrawFlags=2;
					camera.viewDirty=true;
				}
				isDragging=false;
			}
			// touch drag to change view
			if( evt[0]== 512 )
			{
				// Touch points are packed with x in the low 16 bits and y above them.
				int x = evt[2]&0xFFFF;
				int y = evt[2]>>16;
				if( parent == idleView && game.viewMode == 4 && isDragging )
				{
					// The focus moves opposite the finger, with screen y driving focus x and
					// screen x driving focus z. A 10-pixel move to the right at low skill changes
					// focus z by -60000.
					int dx = touchX-x;
					int dy = touchY-y;
					touchX = x;
					touchY = y;

					if( skillLevel<3 )
					{
						camera.focusPoint[0] += dy*6000;
						camera.focusPoint[2] += dx*6000;
					}
					else
					{
						camera.focusPoint[0] += dy*8000;
						camera.focusPoint[2] += dx*8000;
					}

					camera.updateMatrix();
					camera.uploadMatrix();
					camera.matrixDirty=true;
					redrawFlags=2;
					camera.viewDirty=true;
				}
			}
			// check HUD map to see if touch is in one of the buttons
			if( evt[0]== 513 )
			{
				int x = evt[2]&0xFFFF;
				int y = evt[2]>>16;

				if( parent == idleView && game.viewMode == 4 )
				{
					touchX = x;
					touchY = y;
					// The touch point maps to -1..1 across the screen and tilts the view toward
					// it, so the centre gives 0 and the left edge +tableLength. Zoom is cut to a fifth
					// or an eighth while the touch is held.
					float fx = (float)x/track.viewWidth;
					float fy = (float)y/track.viewHeight;

					// Example: a touch at a quarter of the view width gives fx 0.25, so focus z
					// becomes tableLength/2.
					camera.focusPoint[0]=(int)(-(fy*2.0f-1.0f)*game.tableWidth);
					camera.focusPoint[2]=(int)(-(fx*2.0f-1.0f)*game.tableLength);

					if( skillLevel<3 )
					{
						camera.cameraOffset[2] = game.zoomMax / 5;
						game.setZoom( minCameraDistance / 5.0f );
					}
					else
					{
						camera.cameraOffset[2] = game.zoomMax / 8;
						game.setZoom( maxCameraDistance / 8.0f );
					}

					isDragging=true;
					camera.updateMatrix();
					camera.uploadMatrix();
					camera.matrixDirty=true;
					redrawFlags=2;
					camera.viewDirty=true;
				}

				// During the camera flight or a shot, touches skip the buttons and go to the
				// views.
				if( parent==cameraView || inShot )
				{
					handled = 0;
				}
				else
				{
					int touchedButton=-1;
					// The loop keeps the last hit, so where visible buttons overlap the higher
					// index wins.
					for( int i=0; i<buttonCount; ++i )
					{
						ButtonPair b = buttons[i];
						if( b.visible && x>=b.bounds.left && x<=b.bounds.right &&
								y>=b.bounds.top && y<=b.bounds.bottom )
							touchedButton=i;
					}

					if( touchedButton!=-1 )
					{
						redrawFlags=2;
						camera.matrixDirty=true;
						camera.viewDirty=true;
						fadeAlpha=200;
						if( touchedButton!=7 )
						{
							// Any press except Aim Aid and Menu first undoes the latched button.
							// Example: with Zoom latched, pressing Zoom again runs
							// handleButton(1), which returns to cueing, and then clears lastButton
							// instead of latching it again.
							if( touchedButton!=6 && touchedButton!=8 )
								handleButton(lastButton);
							if( touchedButton!=lastButton )
							{
								// Aim Aid manages its own state inside its case.
								if( touchedButton>=0 && touchedButton!=6 )
									buttons[touchedButton].state=1;
								switch( touchedButton )
								{
									case 0: // overhead button
										setState(2);
									break;
									case 1: // zoom button
										setState(13);
									break;
									case 2: // spin button
										setState(21);
									break;
									case 3: // move cueball button
										setState(11);
									break;
									case 4: // call shot button
										setState(18);
									break;
									case 5: // step back button
										setState(25);
									break;
									case 6: // Aim Aid
										// Turning Aim Aid on in playerMode 0 sets the slider to 5
										// and shows Shoot; in other modes the choice is saved in
										// prefs[25]. Turning it off saves it in the same way.
										if( buttons[6].state==0 )
										{
											aimAidArmed=true;
											aimAidActive=true;
											if( world.playerMode == 0 )
											{
												scrollBar.setValue(5);
												buttons[7].visible=true;
											}
											else
											{
												game.prefs[25]=1;
												game.savePrefs();
											}
											buttons[6].state=1;
											break;
										}
										aimAidArmed=false;
										aimAidActive=false;
										if ( game.prefs[18] ==0 )
										{
											scrollBar.setValue(0);
											buttons[7].visible=false;
										}
										if( world.playerMode != 0 )
										{
											game.prefs[25]=0;
											game.savePrefs();
										}
										buttons[6].state=0;
									break;
									case 8: // leave table
										setState(1);
										buttons[8].state=0;
									break;
								}
							}
							else
							{
								touchedButton=-1;
							}
							// Aim Aid and Menu never replace the latched button.
							if( touchedButton!=6 && touchedButton!=8 )
								lastButton = touchedButton;
							handled = 1;
						}
						else
						{
							// Shoot button: take the shot with the scroll bar power
							if( lastButton != 6 )
								handleButton(lastButton);
							buttons[0].state=0;
							camera.matrixDirty=false;
							camera.viewDirty=false;
							redrawFlags=2;
							// Power scales linearly from the slider: a value of 99 gives 25165824
							// and 50 gives 12710012.
							long power = 25165824L * scrollBar.getValue() / 99L;
							world.stateB.strength = (int) power;
							AutoSteer cue = cueView;
							int savedPower = world.stateB.strength;
							cue.world.saveState();
							cue.world.stateB.angle = cue.camera.yaw;
							// Unit direction from the camera yaw, offset by a quarter turn,
							// written as cue position x and z.
							BlockCoder.fillSinCos(262144 - cue.world.stateB.angle - 65536, cue.scratch);
							cue.world.stateB.cuePos.x = cue.scratch.second;
							cue.world.stateB.cuePos.z = cue.scratch.first;
							cue.world.stateB.cuePos.y = 0;
							cue.world.stateB.strength = savedPower;
							cue.world.stateB.cueVel.copyFrom(cue.world.stateA.cueVel);
							cue.world.prepareShot();
							cue.world.stateB.spin = 0;
							cue.world.stateB.cueVel.z = cue.restingCharge;
							cue.needsReset=true;
							cue.world.refresh();
							cue.stepCount = 0;
							// The event becomes type 4 and stays unhandled, so the active view
							// receives it instead of the touch.
							evt[0]=4;
							world.cueVisible=false;
							buttons[7].state=0;
							lastButton = 7;
							handled = 0;
						}
					}
					else
					{
						handled = 0;
					}
				}
			}
			else
			{
				handled = 0;
			}
		}
		else
		{
			handled = 0;
		}

		// Unhandled key events are mapped here. Most map to states, but only when it is not player
		// 1's turn in playerMode 2, no shot is running, no balls are moving, no restart is
		// pending, and the target view is not already active.
		if( handled==0 && evt[0] != 0 )
		{
			switch( evt[0] )
			{
				case 256: // key pressed
					redrawFlags|=2; // render at least one more frame
					if(evt[1]==keyCodes[0])
					{
						if( world.stateB.currentPlayer==1 && world.playerMode==2 || inShot || ballsMoving || wantsRestart
								|| parent==cueView || parent==cameraView )
							break;
						setState(12);
						break;
					}
					if(evt[1]==keyCodes[16])
					{
						if( world.stateB.currentPlayer==1 && world.playerMode==2 || inShot || ballsMoving || wantsRestart
								|| parent==cueView || parent==cameraView || parent==freeOrbitView )
							break;
						turnPhase = 1;
						setState(23);
						break;
					}
					if(evt[1]==keyCodes[26])
					{
						if( allowShots && parent!=cameraView )
							setState(19);
						break;
					}
					// The keyCodes[5] press matches none of the tests below, so it reaches the
					// active view unchanged.
					if(evt[1]!=keyCodes[5])
					{
						if(evt[1]==keyCodes[1])
						{
							if( world.stateB.currentPlayer==1 && world.playerMode==2 || inShot || ballsMoving || wantsRestart
									|| parent==panView || parent==cameraView )
								break;
							setState(14);
							break;
						}
						if(evt[1]==keyCodes[3])
						{
							if( (world.stateB.flags&2)==0 && world.playerMode!=0
									|| world.stateB.currentPlayer==1 && world.playerMode==2 || inShot || ballsMoving || wantsRestart
									|| parent==ballInHandView || parent==cameraView )
								break;
							setState(11);
							break;
						}
						if(evt[1]==keyCodes[15])
						{
							if( world.stateB.currentPlayer==1 && world.playerMode==2 || inShot || ballsMoving || wantsRestart
									|| parent==cameraView )
								break;
							setState(2);
							break;
						}
						if(evt[1]==keyCodes[29])
						{
							if( world.stateB.currentPlayer==1 && world.playerMode==2 || inShot || ballsMoving || wantsRestart )
								break;
							// keyCodes[29] becomes event 273 with 6 on press and 7 on release, to
							// be handled by the active view.
							evt[0]=273;
							evt[1]=6;
							break;
						}
						if(evt[1]==keyCodes[6])
						{
							// Inside cueView, keyCodes[6] becomes event 273/1 only at stage 3. In
							// other views it always does.
							if( parent == cueView )
							{
								if( cueView.stage == 3 )
								{
									evt[0]=273;
									evt[1]=1;
								}
								break;
							}
							evt[0]=273;
							evt[1]=1;
						}
					}
				break;

				case 257: // key released
					if(evt[1]==keyCodes[15])
					{
						if( world.stateB.currentPlayer==1 && world.playerMode==2 || inShot || ballsMoving || wantsRestart )
							break;
						setState(3);
						break;
					}
					if(evt[1]==keyCodes[29])
					{
						if( world.stateB.currentPlayer==1 && world.playerMode==2 || inShot || ballsMoving || wantsRestart )
							break;
						evt[0]=273;
						evt[1]=7;
						break;
					}
					if(evt[1]==keyCodes[6])
					{
						if( parent == cueView )
						{
							if( cueView.stage == 3 )
							{
								evt[0]=273;
								evt[1]=1;
							}
							break;
						}
						evt[0]=273;
						evt[1]=1;
						break;
					}
					if(evt[1]==keyCodes[30])
					{
						// Releases of keyCodes[30] and [31] are rewritten to event 0 before the
						// active view sees them.
						evt[0]=0;
						break;
					}
					if(evt[1]==keyCodes[31])
					{
						evt[0]=0;
					}
				break;
			}
		}

		if( inShot )
		{
			// shotStarted is set when a view reports a taken shot, so the next frame starts the
			// shot once and then the run once.
			if( shotStarted )
			{
				world.startShot();
				shotStarted=false;
				firstFrame=true;
			}
			if( firstFrame )
			{
				firstFrame=false;
				world.startRun();
			}
			int ruleResult = inShotView.dispatch(evt);
			// Result 5 ends the shot. A normal end advances to the next turn. A replay or restart
			// returns to cueView first, and only a restart then advances the turn.
			if( ruleResult==5 )
			{
				if( !ballsMoving && !wantsRestart )
				{
					inShot = false;
					world.advanceState();
					beginTurn();
				}
				else
				{
					boolean restart = wantsRestart;

					inShot = false;
					ballsMoving=false;
					wantsRestart=false;

					parent = cueView;
					inShotView.active = false;
					world.cueVisible=true;
					cueView.mode = 0;
					if( restart )
					{
						world.advanceState();
						beginTurn();
					}
					else
					{
						cueView.cameraHeight=playerHeights[world.stateB.currentPlayer];
						cueView.lastAngle=playerPitches[world.stateB.currentPlayer];
						parent = cueView;
						cueView.mode = 0;
						cueView.resetState(false);
					}
				}
				redrawFlags|=2; // render at least one more frame
			}
			else if( ruleResult==3 )
			{
				redrawFlags|=2; // render at least one more frame
			}
		}

		int viewResult;
		if( handled==0 )
			viewResult = parent.dispatch( evt );
		else
			viewResult = 0;

		// With bit 8 of stateB.flags set, view results are ignored and the method returns 1.
		if( (world.stateB.flags&8)==0 )
		{
			// The low 16 bits are the result kind and the upper bits carry the requested state.
			switch( viewResult&0xFFFF )
			{
				case 2: // a view asks for a state change
					switch( viewResult>>16 )
					{
						case 1:
						case 2:
						case 3:
						case 6:
						case 7:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
						case 17:
						case 18:
						case 19:
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
						{
							// Requests 16 and 17 need playerMode 0. Request 11 needs playerMode 0,
							// or bit 2 of the flags when it is not player 1's turn in playerMode
							// 2. Request 18 needs playerMode 0 or call shot enabled. Other listed
							// states pass.
							boolean allowed;
							switch( viewResult>>16 )
							{
								case 1:
								case 2:
								case 3:
								case 5:
								case 6:
								case 7:
								case 12:
								case 13:
								case 14:
								case 15:
								case 19:
								case 21:
								case 22:
								case 23:
									allowed=true;
								break;
								case 11:
									if( world.playerMode!=0 )
									{
										if( world.stateB.currentPlayer==1 && world.playerMode==2 )
										{
											allowed=false;
											break;
										}
										if( (world.stateB.flags&2)==0 )
										{
											allowed=false;
											break;
										}
									}
									allowed=true;
								break;
								case 16:
								case 17:
									if( world.playerMode!=0 )
									{
										allowed=false;
										break;
									}
									allowed=true;
								break;
								case 18:
									if( world.playerMode!=0 && !callShotEnabled )
									{
										allowed=false;
										break;
									}
									allowed=true;
								break;
								default:
									allowed=true;
								break;
							}
							if( allowed )
								pendingAction = viewResult>>16;
						}
						break;
						case 5:
							// Request 5 resets the shot. From the camera flight it goes to call
							// shot when enabled, otherwise to cueing (12).
							world.resetShot();
							if( parent==cameraView )
							{
								if( callShotEnabled )
								{
									pendingAction = 18;
									break;
								}
								pendingAction = 12;
								break;
							}
							pendingAction = viewResult>>16;
						break;
					}
				break;

				case 4: // shot taken
					aimAidActive=false;
					// A shot taken from cueView stores the player's height, or the fixed one when
					// prefs[14] is set, and the pitch for the next turn.
					if( parent==cueView )
					{
						if( game.prefs[14]==0 )
							playerHeights[world.stateB.currentPlayer] = cueView.cameraHeight;
						else
							playerHeights[world.stateB.currentPlayer] = 0x1B0000;
						playerPitches[world.stateB.currentPlayer] = cueView.lastAngle;
					}
					shotStarted=true;
					world.saveState();
					cueLocked=true;
					allowShots=true;
					inShot=true;
					// The camera moves to a table end except on player 1's turn in playerMode 2,
					// and the active view is then parked with state 33.
					if( world.stateB.currentPlayer==0 || world.playerMode!=2 )
						placeCamera();
					setState(33);
				break;

				case 6:
					// Result 6 returns to cueView with the player's stored camera, clears movement
					// and restart, and re-applies the armed Aim Aid.
					inShotView.active=false;
					cueView.cameraHeight=playerHeights[world.stateB.currentPlayer];
					cueView.lastAngle=playerPitches[world.stateB.currentPlayer];
					parent = cueView;
					cueView.resetState(!ballsMoving);
					ballsMoving=false;
					wantsRestart=false;
					camera.viewDirty=true;
					redrawFlags|=2; // render at least one more frame
					aimAidActive=aimAidArmed;
				break;
			}

			// While Aim Aid runs in an aiming view, the scroll bar sets stateA.strength for the
			// status panel.
			if( aimAidActive && (parent==cueView || parent==pocketPicker || parent==spinView || parent==ballInHandView || parent==idleView)
					&& !cueView.active && !inShot )
			{
				if( aimAidActive )
				{
					if( scrollBar != null )
						world.stateA.strength = GlRenderer.divFixed((int)(scrollBar.getValue() * 25165824L >> 16), 99);
				}
				else
				{
					world.stateA.strength = 6291456;
				}
				// The status panel is marked done in every playerMode except 0.
				if( world.playerMode==0 )
					statusPanel.done = false;
				else
					statusPanel.done = true;
				statusPanel.dispatch(evt);
				camera.matrixDirty=true;
				camera.viewDirty=true;
			}

			redrawFlags=2;
			while( true )
			{
				if( (redrawFlags&2)!=0 )
					this.needsRedraw=true;
				frameChanged=false;
				if( pendingAction==-1 )
					return 0;

				// The requested state is offered as event 16385 with the state in the upper bits.
				// It is applied through setState only when the active view echoes 16385, which
				// clears pendingAction so the next pass returns 0.
				evt[0] = 16385;
				evt[1] = pendingAction<<16;
				if( inShot && (inShotView.dispatch(evt)&0xFFFF)==16385 )
				{
					world.advanceState();
					beginTurn();
					inShot=false;
				}
				if( (parent.dispatch( evt )&0xFFFF)==16385 )
				{
					setState(pendingAction);
					pendingAction=-1;
				}
				camera.matrixDirty=true;
				camera.viewDirty=true;
				if( !camera.matrixDirty && !camera.viewDirty )
					continue;
				redrawFlags=2;
			}
		}

		return result;
	}
}
