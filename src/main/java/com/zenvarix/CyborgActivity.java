/*
 * Hosts the game view and owns the audio-input thread, forwarding touches to GameVActivity and
 * turning accelerometer jolts into a shake status. onCreate fills Constants (screen size, button
 * rectangles, mainActivity) before initializing the game and view, and then starts AudioIn.
 * listen() and stoplisten() are the entry points GameStatus.setStatus uses through
 * Constants.mainActivity. The stoped flag remembers whether listening was requested, so that
 * onResume can restart it after onPause releases the microphone.
 */
package com.zenvarix;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

public class CyborgActivity extends Activity 
{
	ViewCyborg cyborgView;
	/**
	 * True whenever listening is not requested, and only listen() and stoplisten() change it.
	 */
	private boolean stoped = true;
	Handler startListen = new Handler();
	boolean bEnableAudio = true;
	int resourceId = 0;
	long lastTapTime = 0;

	private Display mDisplay;
	private WindowManager mWindowManager;
	private PowerManager mPowerManager = null;
	private int ratateAngle = 0;

	private SensorManager mSensorManager;
	private float mAccel; // acceleration apart from gravity

	private float mAccelCurrent; // current acceleration including gravity

	private float mAccelLast; // last acceleration including gravity

	public AudioIn ar = null;

	private void startAudioIn()
	{
		ar = new AudioIn();
	}

	/**
	 * Stops any playing media player and the shared track before unpausing the audio thread.
	 */
	public void listen()
	{
		stoped = false;

		if (GameVActivity.getInstance().mMediaPlayerAction != null)
		{
			if (GameVActivity.getInstance().mMediaPlayerAction.isPlaying())
			{
				GameVActivity.getInstance().mMediaPlayerAction.stop();
				GameVActivity.getInstance().mMediaPlayerAction.release();
				GameVActivity.getInstance().mMediaPlayerAction = null;
			}
		}

		if (Constants.m_track != null)
		{
			if (Constants.m_track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
			{
				Constants.m_track.stop();
			}

		}

		if (ar != null)
			ar.listen();
	}

	public void stoplisten()
	{
		stoped = true;
		if (ar != null)
			ar.stoplisten();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The screen size must be set before generateButtonRects() scales the touch regions from
		// it.
		Constants.astMgr = getAssets();
		Constants.screen_width = metrics.widthPixels;
		Constants.screen_height = metrics.heightPixels;
		Constants.generateButtonRects();
		// GameStatus.setStatus calls listen() and stoplisten() through this reference.
		Constants.mainActivity = this;


		GameVActivity.getInstance().gameResource = getResources();
		GameVActivity.getInstance().init();
		cyborgView = new ViewCyborg(this);
		setContentView(cyborgView);

		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mDisplay = mWindowManager.getDefaultDisplay();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int musicMaxVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Forces the music stream, which the shared AudioTrack uses, to full volume.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, musicMaxVol,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

		// The audio thread starts paused; recording waits for listen().
		this.startAudioIn();

	}

	@Override
	public void onPause()
	{
		if (GameVActivity.getInstance().mMediaPlayerAction != null) GameVActivity.getInstance().mMediaPlayerAction.pause();
		// the microphone is let go in the background; stoped keeps whether to listen again
		if (ar != null) ar.stoplisten();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Resumes listening only if it was requested before the pause.
		if (!stoped) listen();
	}

	@Override
	public void onDestroy()
	{
		mSensorManager.unregisterListener(mSensorListener);
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		if (GameVActivity.getInstance().mMediaPlayerAction != null) GameVActivity.getInstance().mMediaPlayerAction.pause();
		super.onPause();
		finish();
		System.exit(0);
	}

	@Override
	protected void onUserLeaveHint()
	{
		finish();
		System.exit(0);
	}

	/**
	 * Keeps a decaying sum of changes in acceleration magnitude and triggers a shake only from the
	 * still-rest status.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener()
	{
		@Override
		public void onSensorChanged(SensorEvent se)
		{
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// Each step keeps 90% of the old value, so a steady tilt decays while a sudden change
			// stands out. For example, a jump from 9.81 to 14.5 adds about 4.7, which passes the
			// threshold of 4.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			if (GameStatus.getInstance().getStatus() == GameStatus.CHARACTER_REST_STILL)
			{
				if (mAccel > 4)
				{
					GameStatus.getInstance().setStatus(GameStatus.CHARACTER_SHAKE);
				}

			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		GameVActivity.getInstance().touchEvent(event);
		cyborgView.postInvalidate();
		return super.onTouchEvent(event);
	}

	/**
	 * Returns the previous angle if the rotation matches none of the four cases.
	 */
	public int getRotationAngle()
	{
		switch (mDisplay.getRotation())
		{
			case Surface.ROTATION_0:
				ratateAngle = 0;
				break;
			case Surface.ROTATION_90:
				ratateAngle = 90;
				break;
			case Surface.ROTATION_180:
				ratateAngle = 180;
				break;
			case Surface.ROTATION_270:
				ratateAngle = 270;
				break;
		}

		return ratateAngle;
	}

	// Should fill references into the dimension
	public void getScreenDimension()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Constants.astMgr = getAssets();
		Constants.screen_width = metrics.widthPixels;
		Constants.screen_height = metrics.heightPixels;
	}
}
