/*
 * Runs a touch-driven animated character as a lazily created singleton. init fills gameRes, a
 * table indexed by status value that gives each animation's JPEG name pattern, frame count, frame
 * rate and sound, and it loads a still fallback frame. loadResource starts the sound and frame
 * source for the current GameStatus status. render is called on each draw: it rotates the canvas,
 * picks a frame from the time elapsed since lastTimeActivated, and moves the status on when an
 * animation ends. touchEvent maps touch points to face regions and sets new statuses, and
 * lastTimeActivated is the shared clock, where 0 means the next render starts timing.
 */
package com.zenvarix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.MotionEvent;

import h264.com.VView;

import java.io.InputStream;

// Status values are indexes into gameRes:
// 1 rest, 2 rest_turn_left, 3 rest_left_right, 4 rest_turn_rt, 5 rest_eyes_blink,
// 6 hit_top, 7 hit_left, 8 hit_right, 9 close_look, 10 snapping, 11 close_look,
// 12 biting, 13 head_butt, 14 lightning_shake, 15 listening, 16 speaking_mouth
public class GameVActivity {
	/**
	 * Created on the first getInstance call and reused afterwards, so every caller shares the
	 * animation state below.
	 */
	static GameVActivity hInstance = null;
	private Bitmap m_bmpFrame = null;
	/**
	 * First rest frame, decoded in init; it is drawn whenever VView returns no frame, so init must
	 * run before render, which calls getWidth on it.
	 */
	private Bitmap m_stillFrame = null;
	/**
	 * Sound of the current action; loadResource replaces it, and render stops and releases it when
	 * an animation ends while it is still playing.
	 */
	public MediaPlayer mMediaPlayerAction = null;
	
	/**
	 * One descriptor per status value; init names slots 0 to 16, while the other slots keep the
	 * empty pattern, 20 fps, no sound and 86 frames.
	 */
	GameResource[] gameRes = new GameResource[31];
	
	private int lastHeadPosition = 0;
	
	int curMovie = -1;
	
	long firstFrameTime =0;
	
	byte mShakeForceLevel = 0;
	/**
	 * Counts the 6-second idle periods in render and so selects the next idle animation.
	 */
	int nRestCount = 0;
	VView video = new VView();
	
	/**
	 * System.nanoTime when the current animation started; 0 means not started, and render stamps
	 * the time on its next call.
	 */
	long lastTimeActivated = 0;
	
	/**
	 * Mouth and head touches left before the angry reaction; starting from 4, the fifth accepted
	 * touch triggers it.
	 */
	int nEyeTouchCount = 4;
	int nHeadTouchCount = 4;

	int screen_width = 0;
	int screen_height = 0;
	
	Resources gameResource = null;
    
    public static GameVActivity getInstance()
    {
    	if (hInstance == null)
    	{
    		hInstance = new GameVActivity();
    	} 
    	
    	return hInstance;
    }
    
    /**
     * Must run before loadResource and render. Every slot gets defaults first so no later lookup
     * meets a null entry, and then the known animations override them.
     */
    public void init()
    {
    	for (int i=0; i<gameRes.length; i++)
    	{
    		gameRes[i] = new GameResource();
    		gameRes[i].fileInitial = "";
    		gameRes[i].fps = 20;
    		gameRes[i].audioId = 0;
    		gameRes[i].frameCount = 86;    		
    	}
    	
    	// Each pattern holds a four-digit zero-padded frame number, which matches the still frame
    	// name rest/rest0000.jpg for frame 0; slots 9 and 11 share the close_look frames.
    	gameRes[0].fileInitial = "intro/intro%04d.jpg";
    	gameRes[1].fileInitial = "rest/rest%04d.jpg";
    	gameRes[12].fileInitial = "biting/biting%04d.jpg";
    	gameRes[13].fileInitial = "head_butt/head_butt%04d.jpg";
    	gameRes[2].fileInitial = "rest_turn_left/rest_turn_left%04d.jpg";
    	gameRes[3].fileInitial = "rest_left_right/rest_left_right%04d.jpg";
    	gameRes[4].fileInitial = "rest_turn_rt/rest_turn_rt%04d.jpg";
    	gameRes[5].fileInitial = "rest_eyes_blink/rest_eyes_blink%04d.jpg";
    	gameRes[11].fileInitial = "close_look/close_look%04d.jpg";
    	gameRes[7].fileInitial = "hit_left/hit_left%04d.jpg";
    	gameRes[8].fileInitial = "hit_right/hit_right%04d.jpg";
    	gameRes[6].fileInitial = "hit_top/hit_top%04d.jpg";
    	gameRes[10].fileInitial = "snapping/snapping%04d.jpg";
    	gameRes[9].fileInitial = "close_look/close_look%04d.jpg";
    	gameRes[14].fileInitial = "lightning_shake/lightning_shake%04d.jpg";
    	gameRes[15].fileInitial = "listening/listening%04d.jpg";
    	gameRes[16].fileInitial = "speaking_mouth/speaking_mouth%04d.jpg";
     
    	// An audioId of 0 means silent, and loadResource then leaves any sound that is already
    	// playing alone.
    	gameRes[0].audioId = R.raw.intro;
    	gameRes[1].audioId = 0;
    	gameRes[12].audioId = R.raw.biting;
    	gameRes[13].audioId = R.raw.head_butt;
    	
    	gameRes[11].audioId = R.raw.close_look;
    	gameRes[7].audioId = R.raw.hit_left;
    	gameRes[8].audioId = R.raw.hit_right;
    	gameRes[6].audioId = R.raw.hit_top;
    	gameRes[10].audioId = R.raw.snapping;
    	gameRes[9].audioId = R.raw.close_look;
    	gameRes[14].audioId = R.raw.lightning_shake;
    	
    	// Frame counts set animation length: the 48-frame intro at 20 fps spans 2.4 seconds.
    	gameRes[0].frameCount = 48;
    	gameRes[1].frameCount = 1;
    	gameRes[12].frameCount = 34;
    	gameRes[13].frameCount = 37;
    	gameRes[2].frameCount = 31;
    	gameRes[3].frameCount = 68;
    	gameRes[4].frameCount = 31;
    	gameRes[5].frameCount = 47;
    	gameRes[11].frameCount = 96;
    	gameRes[9].frameCount = 96;
    	gameRes[7].frameCount = 21;
    	gameRes[8].frameCount = 22;
    	gameRes[6].frameCount = 20;
    	gameRes[10].frameCount = 20;
    	gameRes[14].frameCount = 48;
    	gameRes[15].frameCount = 26;
    	gameRes[16].frameCount = 8;
    	
    	GameStatus.getInstance().setStatus(GameStatus.INTRO_PLAY);
    	
    	try {
			// If opening or decoding fails, the exception is swallowed and m_stillFrame stays
			// null.
			InputStream is2 = Constants.astMgr.open("rest/rest0000.jpg");
			
			m_stillFrame = BitmapFactory.decodeStream(is2);
			
			is2.close();
		} catch (Exception e) {
		}
    	
    }
    
    /**
     * The status is used directly as a gameRes index, so it must lie between 0 and 30. The
     * previous player is stopped and released before the new one is created, so only one action
     * sound plays; MediaPlayer.create returns null on failure, and start is then skipped.
     * Resetting lastTimeActivated makes render time the new animation from this call.
     */
    public void loadResource()
    {
    	// get status
    	int status = GameStatus.getInstance().getStatus();
    	
    	// audio loading
    	if ((gameRes[status].audioId) != 0){
    		// stop and release the previous audio, whether still playing or finished
    		if (mMediaPlayerAction != null)
    		{
    			mMediaPlayerAction.stop();
    			mMediaPlayerAction.release();
    			mMediaPlayerAction = null;
    		}	
	    	mMediaPlayerAction = MediaPlayer.create(Constants.mainActivity, gameRes[status].audioId);
	    	if (mMediaPlayerAction != null)
	    	{
	    		mMediaPlayerAction.start();
	    	}
    	}
    	
    	// video loading
    	video.SetFileNames(gameRes[status].fileInitial, gameRes[status].frameCount, gameRes[status].fps);
    	
    	lastTimeActivated = System.nanoTime();
	}
   
	/**
	 * Draws one frame in one of three modes: idle rest, speaking with recorded audio, or any other
	 * status played once by elapsed time. Each path falls back to m_stillFrame when VView has no
	 * frame.
	 */
	public void render(Canvas canvas){
		Rect srcRect = new Rect();
		
		Rect dstRect = new Rect();
		dstRect.left = 0;
		dstRect.top = 0;
		dstRect.right = Constants.screen_width;
		dstRect.bottom = Constants.screen_height;
		
		// reset makes the transform absolute, so whatever matrix the canvas carried is dropped
		// before rotating.
		Matrix orig = canvas.getMatrix();
		
		// Screen rotation
		orig.reset();
		
		// Both branches give the same result: a destination screen_height wide and screen_width
		// tall, rotated 90 degrees about the origin and shifted right by screen_width. On a 480 by
		// 800 screen the 800 by 480 rect's corner (0,0) lands at (480,0) and (800,480) lands at
		// (0,800), filling the screen.
		if (Constants.screen_height > Constants.screen_width)
		{
			dstRect.right = Constants.screen_height;
			dstRect.bottom = Constants.screen_width;
			orig.postRotate(90, 0, 0);
			orig.postTranslate(dstRect.bottom, 0);
		}
		else
		{
			dstRect.right = Constants.screen_height;
			dstRect.bottom = Constants.screen_width;
			
			orig.postRotate(90, 0, 0);
			orig.postTranslate(Constants.screen_width, 0);
		}
		
		canvas.setMatrix(orig);
		
		if (GameStatus.getInstance().getStatus() == GameStatus.CHARACTER_REST_STILL)
		{
			if (lastTimeActivated == 0)
				lastTimeActivated = System.nanoTime();
			
			// after 6 seconds of rest pick the next idle animation
			if ( (System.nanoTime()-lastTimeActivated) / 1000000 > 6000 ) {
																	
				// nRestCount picks the idle animation: 1 gives RIGHT, 2 gives LR and 3 gives LEFT,
				// repeating, while the 16th period gives BLINK and restarts the count. Clearing
				// lastTimeActivated lets the next animation's clock start on its first render.
				nRestCount++;
				if (nRestCount > 15) {
					GameStatus.getInstance().setStatus(GameStatus.CHARACTER_REST_BLINK);
					nRestCount = 0;
				} else {
					switch(nRestCount % 3) {
					case 0:
				    		GameStatus.getInstance().setStatus(GameStatus.CHARACTER_REST_LEFT); break;
					case 1:
					    	GameStatus.getInstance().setStatus(GameStatus.CHARACTER_REST_RIGHT); break;
					case 2:
					    	GameStatus.getInstance().setStatus(GameStatus.CHARACTER_REST_LR); break;
				    }
				}
			    
			    	lastTimeActivated = 0;
			}
			
			// Idle rest always asks for time 0, showing the first frame of whatever VView holds.
			m_bmpFrame = video.GetNextPic(0);
			
			if (m_bmpFrame == null)
			{
				
				srcRect.right = m_stillFrame.getWidth();
				srcRect.bottom = m_stillFrame.getHeight();
				canvas.drawBitmap(m_stillFrame,srcRect, dstRect,null);
			}
			else
			{
				srcRect.right = m_bmpFrame.getWidth();
				srcRect.bottom =m_bmpFrame.getHeight();
				
				canvas.drawBitmap(m_bmpFrame,srcRect, dstRect,null);
			}
			
		} else if (GameStatus.getInstance().getStatus() == GameStatus.CHARACTER_SPEAKING)
		{
			// play back the recorded voice with a moving mouth
			if (Constants.m_track != null ) {
				if (lastTimeActivated == 0) {
					lastTimeActivated = System.nanoTime();
					lastHeadPosition = 0;
				}
				
				long elapsedTime = (System.nanoTime() - lastTimeActivated) / 1000000;
				
				// Treats getLastPoint as a sample count and converts it to milliseconds, so 44100
				// samples at 22050 Hz give 2000 ms; the mouth moves until that much time has
				// passed.
				if (Constants.mainActivity.ar.getLastPoint() * 1000 / Constants.playSampleHz > elapsedTime)
				{
					// the mouth frame follows the current volume
					float vol = Constants.mainActivity.ar.getCurrentVolume(elapsedTime);
						
					// Volume is divided by 10000 and capped at 1, so the requested time is a
					// fraction of the whole animation: a volume of 5000 gives 0.5, and with 8
					// frames of 50 ms each GetNextPic receives 200 ms, the middle frame.
					if (vol/10000.0f > 1)  vol = 1;
					else vol = vol / 10000.0f;
					
					m_bmpFrame = video.GetNextPic((int) (video.getFrameCount()*vol*video.getTimePerFrame()));

					if (m_bmpFrame != null)
					{
						   srcRect.right = m_bmpFrame.getWidth();
						   srcRect.bottom = m_bmpFrame.getHeight();
						
						   canvas.drawBitmap(m_bmpFrame, srcRect, dstRect,null);
					}		
					else
					{
						// draw the still frame
						srcRect.right = m_stillFrame.getWidth();
						srcRect.bottom = m_stillFrame.getHeight();
						canvas.drawBitmap(m_stillFrame, srcRect, dstRect, null);
					}	
				} else
				{
					// reset the audio and state for playing
					Constants.m_track.flush();
					Constants.m_track.stop();
					
						GameStatus.getInstance().setStatus(GameStatus.CHARACTER_REST_STILL);

						srcRect.right = m_stillFrame.getWidth();
						srcRect.bottom =m_stillFrame.getHeight();
						
						canvas.drawBitmap(m_stillFrame,srcRect, dstRect,null);
				}
			} else
			{
				
				// rest routine...
				m_bmpFrame = video.GetNextPic(0);
				
				if (m_bmpFrame == null)
				{
					// draw the still frame
					srcRect.right = m_stillFrame.getWidth();
					srcRect.bottom = m_stillFrame.getHeight();
					canvas.drawBitmap(m_stillFrame, srcRect, dstRect, null);
				}
				else
				{
					srcRect.right = m_bmpFrame.getWidth();
					srcRect.bottom = m_bmpFrame.getHeight();
					canvas.drawBitmap(m_bmpFrame,srcRect, dstRect,null);
				}

				// force status back to rest
				GameStatus.getInstance().setStatus(GameStatus.CHARACTER_REST_STILL);
			}
			
		} else {
			if (lastTimeActivated == 0)
				lastTimeActivated = System.nanoTime();
			
			// While the elapsed milliseconds stay under frameCount times timePerFrame, the frame
			// is chosen from real time rather than from a per-call counter.
			if ((System.nanoTime()-lastTimeActivated) / 1000000 < video.getFrameCount() * video.getTimePerFrame())
			{
				m_bmpFrame = video.GetNextPic((System.nanoTime()-lastTimeActivated)/ 1000000);
			}
			else if (GameStatus.getInstance().getStatus() == GameStatus.CHARACTER_LISTENING) {
				 // loop the listening animation
				 lastTimeActivated = System.nanoTime();
				 m_bmpFrame = video.GetNextPic(0);
			} else
			{
				// the animation has finished: show its last frame and go to the next status
				m_bmpFrame = video.GetNextPic(((video.getFrameCount()-1)*video.getTimePerFrame()));
				
				// If the action sound is still playing, it is cut off at the animation end and
				// released. Both paths then let GameStatus choose the next status, clear the timer
				// and set curMovie to -1.
				if (mMediaPlayerAction != null && mMediaPlayerAction.isPlaying()) {
					
					if (m_bmpFrame!=null)
					{
						srcRect.right = m_bmpFrame.getWidth();
						srcRect.bottom = m_bmpFrame.getHeight();
						canvas.drawBitmap(m_bmpFrame,srcRect, dstRect,null);
					} else
					{
						srcRect.right = m_stillFrame.getWidth();
						srcRect.bottom = m_stillFrame.getHeight();
						canvas.drawBitmap(m_stillFrame,srcRect, dstRect,null);
					}	
					
					mMediaPlayerAction.stop();
	                mMediaPlayerAction.release();
	                mMediaPlayerAction = null;
	                
	                GameStatus.getInstance().setNextStatus();
	                
	                lastTimeActivated = 0;	
					
					curMovie = -1;
					
				} else {

					srcRect.right = m_stillFrame.getWidth();
					srcRect.bottom = m_stillFrame.getHeight();
					canvas.drawBitmap(m_stillFrame,srcRect, dstRect,null);
					                
					GameStatus.getInstance().setNextStatus();
	                
	                lastTimeActivated = 0;	
					
					curMovie = -1;
				}
				
			}
			
			// Draws m_bmpFrame for every outcome of this branch; after an animation ends, this
			// repaints the same rect with the last frame.
			if (m_bmpFrame == null)
			{
				srcRect.right = m_stillFrame.getWidth();
				srcRect.bottom = m_stillFrame.getHeight();
				canvas.drawBitmap(m_stillFrame,srcRect, dstRect,null);
			}
			else
			{
				srcRect.right = m_bmpFrame.getWidth();
				srcRect.bottom = m_bmpFrame.getHeight();
				canvas.drawBitmap(m_bmpFrame,srcRect, dstRect,null);
			}
		}
	}
	
	/**
	 * Eye countdown used on mouth touches. At 0 or below it switches to biting and resets the
	 * count to 3 to 5, since (int)(random*1000) is 0 to 999 and % 3 gives 0 to 2, then returns
	 * true so the caller skips the plain mouth reaction; otherwise it decrements and returns
	 * false.
	 */
	private boolean checkAngry()
	{
		boolean bReturn = false;
		
		if ( nEyeTouchCount <= 0 ) {
			GameStatus.getInstance().setStatus(GameStatus.CHARACTER_ANGRY_BITTING);
			// random number of touches until the next angry reaction
			nEyeTouchCount = (int)(Math.random()*1000) % 3 + 3; 
			bReturn = true;
		} else {
			nEyeTouchCount--;
		}
		
		return bReturn;
	}

	/**
	 * Same scheme for head touches, switching to the head butt and resetting the count to 8 to 15.
	 */
	private boolean checkAngryHead()
	{
		boolean bReturn = false;
		
		if ( nHeadTouchCount <= 0 ) {
			GameStatus.getInstance().setStatus(GameStatus.CHARACTER_ANGRY_HEADBUTT);
			// random number of touches until the next angry reaction
			nHeadTouchCount = (int)(Math.random()*1000) % 8 + 8; 
			bReturn = true;
		} else {
			nHeadTouchCount--;
		}
		
		return bReturn;
	}
	
	/**
	 * Each pointer is tested in order: nose, eyes, neck, mouth, then the side and top zones. Nose
	 * and eye hits break out of the loop, and neck and mouth hits go on to the next pointer. Any
	 * touch in the lower three quarters outside these regions returns from the method, so later
	 * pointers are ignored.
	 */
	public void touchEvent(MotionEvent event) {
		int i = 0;
		
		for (i = 0; i < event.getPointerCount(); i++)
		{
			int checkX = (int) event.getX(i);
			int checkY = (int) event.getY(i);

			// set area for body parts, scaled from image to screen coordinates
			Rect rtNose = new Rect();
			int baseX = Constants.screen_width;
			int baseY = Constants.screen_height;

			// Regions are given in image pixels and scaled to the screen, so on a 480-pixel-wide
			// screen with a 320-pixel image, 110 becomes 165; multiplying before dividing keeps
			// integer division from truncating the factor to 0.
			rtNose.left = baseX * 110 / Constants.image_width;
			rtNose.right = baseX * 161 / Constants.image_width;
			rtNose.top =  baseY * 162 / Constants.image_height;
			rtNose.bottom = baseY * 247 / Constants.image_height;

			Rect rtMouth = new Rect();
			rtMouth.left = baseX * 95 / Constants.image_width;
			rtMouth.right = baseX * 169 / Constants.image_width;
			rtMouth.top =  baseY * 267 / Constants.image_height;
			rtMouth.bottom = baseY * 310 / Constants.image_height;

			Rect rtEye1 = new Rect();
			rtEye1.left = baseX * 110 / Constants.image_width;
			rtEye1.right = baseX * 161 / Constants.image_width;
			rtEye1.top =  baseY * 162 / Constants.image_height;
			rtEye1.bottom = baseY * 247 / Constants.image_height;

			Rect rtEye2 = new Rect();
			rtEye2.left = baseX * 110 / Constants.image_width;
			rtEye2.right = baseX * 161 / Constants.image_width;
			rtEye2.top =  baseY * 162 / Constants.image_height;
			rtEye2.bottom = baseY * 247 / Constants.image_height;

			Rect rtNeck = new Rect();
			rtNeck.left = baseX * 63 / Constants.image_width;
			rtNeck.right = baseX * 250 / Constants.image_width;
			rtNeck.top =  baseY * 335 / Constants.image_height;
			rtNeck.bottom = baseY * 420 / Constants.image_height;

			if (rtNose.contains(checkX, checkY)) {
				
				if (GameStatus.getInstance().getStatus() == GameStatus.CHARACTER_REST_STILL)
				{
					GameStatus.getInstance().setStatus(GameStatus.CHARACTER_TOUCH_NOSE);
				}
				
				break;
			} else if (rtEye1.contains(checkX, checkY) || rtEye2.contains(checkX, checkY) ) {
				if (GameStatus.getInstance().getStatus() == GameStatus.CHARACTER_REST_STILL)
				{
					GameStatus.getInstance().setStatus(GameStatus.CHARACTER_TOUCH_EYE);
				}
				break;
			} else if (rtNeck.contains(checkX, checkY)) {
				if (
						GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_STILL
						|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_LEFT
						|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_RIGHT
						|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_LR
						|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_BLINK
				) {
					// The vibration lasts frameCount times timePerFrame of the animation video
					// currently holds.
					GameStatus.getInstance().setStatus(GameStatus.CHARACTER_SHAKE);
					// vibrate for the length of the current animation
					Vibrator vibe = (Vibrator) Constants.mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
					vibe.vibrate(video.getFrameCount() * video.getTimePerFrame());
				}	
			} else if (rtMouth.contains(checkX, checkY)) {
				
				if (GameStatus.getInstance().getStatus() == GameStatus.CHARACTER_REST_STILL)
				{
					if ( !checkAngry() )
					{
						GameStatus.getInstance().setStatus(GameStatus.CHARACTER_TOUCH_MOUTH);
					}
				}
				
			} else if (checkY >= Constants.screen_height / 4)
				{
				// left side
				if (checkX < Constants.screen_width/4 && checkY < Constants.screen_height/2)
				{
					// Reached for the left quarter between a quarter and half of the screen
					// height. The 150 ms gap since lastTimeActivated keeps a new touch from
					// restarting an animation that has just begun, and a cleared timer of 0 always
					// passes.
					if (GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_STILL
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_LEFT
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_RIGHT
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_LR
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_TOUCH_RIGHT
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_TOUCH_LEFT
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_TOUCH_TOP
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_TOUCH_MOUTH
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_BLINK
							)
					{
						
							// time check
							if ( (System.nanoTime()-lastTimeActivated) / 1000000 > 150)
							{
								GameStatus.getInstance().setStatus(GameStatus.CHARACTER_TOUCH_LEFT);
							}
						}
					// Returns even when the status was not changed, so later pointers are not
					// examined.
					return;
				} 
				
				// right side
				if (checkX > Constants.screen_width*3/4 && checkY < Constants.screen_height/2)
				{
					if (GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_STILL
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_LEFT
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_RIGHT
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_TOUCH_RIGHT
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_TOUCH_LEFT
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_TOUCH_TOP
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_TOUCH_MOUTH
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_LR
							|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_BLINK
							) 	{
						
						// time check
						if ( (System.nanoTime()-lastTimeActivated) / 1000000 > 150)
						{
							GameStatus.getInstance().setStatus(GameStatus.CHARACTER_TOUCH_RIGHT);
						}
						
					}
				}
				// A touch in this band outside both side zones, or below half the height, is
				// ignored.
				return;
				} else
				{
				// top of the head
				if ((GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_STILL
						|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_LEFT
						|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_RIGHT
						|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_LR
						|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_TOUCH_RIGHT
						|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_TOUCH_LEFT
						|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_TOUCH_TOP
						|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_TOUCH_MOUTH
						|| GameStatus.getInstance().getStatus() ==  GameStatus.CHARACTER_REST_BLINK
						)
					 )
				{
					// The time check comes first, so checkAngryHead counts only touches that pass
					// it.
					if ( (System.nanoTime()-lastTimeActivated) / 1000000 >150 && !checkAngryHead() )
					{
						GameStatus.getInstance().setStatus(GameStatus.CHARACTER_TOUCH_TOP);
					}
				}
				}
			}
		}
		
	}
