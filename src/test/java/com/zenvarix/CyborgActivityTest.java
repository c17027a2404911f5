/*
 * Drives CyborgActivity under Robolectric with native graphics and checks the game status, drawn
 * frames, sounds, vibration and microphone as the app is used. Before each test the singletons are
 * cleared and every AudioRecord is made to read from a scripted Mic. A test then launches the
 * activity and acts on it: it touches points of a 270x480 design, feeds accelerometer events or
 * sets how many loud chunks the Mic returns. It then draws the view repeatedly, or just waits,
 * until GameStatus reaches the expected value. Audio written for playback is captured by
 * RecordingTrack and compared with PitchDown run offline on the same input.
 */
package com.zenvarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The app's jobs, run through CyborgActivity as Robolectric starts it. The animation clock is
 * System.nanoTime, so these tests draw the view in real time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CyborgActivityTest.RecordingTrack.class)
public class CyborgActivityTest
{
	/**
	 * LOUD is the value of every sample in a loud chunk. CHUNK is the samples-per-read the
	 * expectations are built on, so 17 chunks means 13600 samples.
	 */
	static final short LOUD = 20000;
	static final int CHUNK = 800;

	/** Robolectric's AudioTrack drops what is written: this one counts the samples and keeps the last write. */
	@Implements(AudioTrack.class)
	public static class RecordingTrack extends ShadowAudioTrack
	{
		/**
		 * written adds up across writes and is reset in freshProcess, while played keeps only the
		 * latest write. Both are volatile so the test thread sees values stored by whichever
		 * thread writes.
		 */
		static volatile int written;
		static volatile short[] played;

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking)
		{
			written += size;
			// Only the range this call was asked to write is kept, copied so the comparison does
			// not depend on the caller's array afterwards.
			played = Arrays.copyOfRange(data, offset, offset + size);
			return size;
		}
	}

	/** A microphone that cannot start, as when another app holds it: counts the tries. */
	@Implements(AudioRecord.class)
	public static class BusyMicrophone
	{
		/**
		 * Static, so freshProcess does not reset it: the test that uses this shadow zeroes it
		 * itself.
		 */
		static final AtomicInteger starts = new AtomicInteger();

		@Implementation
		protected void startRecording()
		{
			starts.incrementAndGet();
			throw new IllegalStateException("startRecording() called on an uninitialized AudioRecord.");
		}
	}

	/** The microphone: loudChunks chunks at LOUD, then silence; notes the status at each read. */
	static class Mic implements ShadowAudioRecord.AudioRecordSource
	{
		/**
		 * reads lets awaitReadsAfter see the reading loop advance. statuses is a concurrent set
		 * because it is filled from the thread that reads, not the test thread.
		 */
		final AtomicInteger reads = new AtomicInteger();
		final AtomicInteger loudChunks = new AtomicInteger();
		final Set<Integer> statuses = ConcurrentHashMap.newKeySet();

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean isBlocking)
		{
			statuses.add(GameStatus.getInstance().getStatus());
			// getAndUpdate returns the old value, so with loudChunks at 6 the first six reads see
			// 6..1 and are loud. Later reads see 0, and Math.max keeps it at 0.
			boolean loud = loudChunks.getAndUpdate(n -> Math.max(0, n - 1)) > 0;
			Arrays.fill(data, offset, offset + size, loud ? LOUD : 0);
			reads.incrementAndGet();
			// Each read takes at least 1 ms, so the reading thread cannot spin flat out.
			LockSupport.parkNanos(1000000);
			return size;
		}
	}

	/**
	 * JUnit makes a new test instance per test, so each test gets its own Mic with zeroed
	 * counters.
	 */
	final Mic mic = new Mic();
	/**
	 * Set by launch and left null in tests that never launch, which is why stopMicrophone checks
	 * it.
	 */
	ActivityController<CyborgActivity> controller;

	@Before
	public void freshProcess()
	{
		// the singletons live as long as the process: each test starts as a new one
		GameVActivity.hInstance = null;
		GameStatus.hInstance = null;
		RecordingTrack.written = 0;
		// From here on, every AudioRecord's reads come from this test's mic.
		ShadowAudioRecord.setSourceProvider(record -> mic);
	}

	@After
	public void stopMicrophone()
	{
		// the AudioIn thread outlives the activity
		if (controller != null)
			controller.get().stoplisten();
	}

	private void playSounds()
	{
		// A 60000 ms duration with no preparation delay, so a started sound is still playing when
		// the test checks it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private CyborgActivity launch(ActivityController<CyborgActivity> built)
	{
		// setup takes the activity through create, start and resume and makes it visible.
		controller = built.setup();
		return controller.get();
	}

	private CyborgActivity launchAtRest(ActivityController<CyborgActivity> built)
	{
		launch(built);
		drawUntil(GameStatus.CHARACTER_REST_STILL, 5000);
		return controller.get();
	}

	private CyborgActivity launchAtRest()
	{
		return launchAtRest(Robolectric.buildActivity(CyborgActivity.class));
	}

	private int status()
	{
		return GameStatus.getInstance().getStatus();
	}

	private Bitmap draw()
	{
		Bitmap screen = Bitmap.createBitmap(Constants.screen_width, Constants.screen_height, Bitmap.Config.ARGB_8888);
		controller.get().cyborgView.draw(new Canvas(screen));
		return screen;
	}

	/**
	 * Draws every 5 ms or so until the status matches. If the time runs out first, the final
	 * assertion fails and shows the status reached.
	 */
	private void drawUntil(int wanted, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (status() != wanted && System.currentTimeMillis() < end)
		{
			draw();
			LockSupport.parkNanos(5000000);
		}
		assertEquals(wanted, status());
	}

	/**
	 * Waits without drawing, for changes made on the microphone's thread.
	 */
	private void awaitStatus(int wanted, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (status() != wanted && System.currentTimeMillis() < end)
			LockSupport.parkNanos(1000000);
		assertEquals(wanted, status());
	}

	private void awaitReadsAfter(int reads)
	{
		long end = System.currentTimeMillis() + 2000;
		while (mic.reads.get() <= reads && System.currentTimeMillis() < end)
			LockSupport.parkNanos(1000000);
		// Passes only if at least one read finished after the given count, i.e. the microphone is
		// reading again.
		assertTrue("the microphone is armed", mic.reads.get() > reads);
	}

	/** A touch at a point of the 270x480 design that the regions of touchEvent are laid on. */
	private void touch(int x, int y)
	{
		// Scales design coordinates to the screen: on a 540x960 screen, (135, 200) lands at (270,
		// 400).
		controller.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				Constants.screen_width * x / 270f, Constants.screen_height * y / 480f, 0));
	}

	/** Four touches from rest give the reaction; the fifth, with the budget spent, the angry one. */
	private void touchUntilTheBudgetIsSpent(int x, int y, int reaction, int angry)
	{
		launchAtRest();
		for (int i = 0; i < 4; i++)
		{
			touch(x, y);
			assertEquals(reaction, status());
			// Letting each reaction run back to rest means every one of the five touches is judged
			// from rest.
			drawUntil(GameStatus.CHARACTER_REST_STILL, 3000);
		}
		touch(x, y);
		assertEquals(angry, status());
	}

	private int colour(String frame) throws Exception
	{
		try (InputStream in = controller.get().getAssets().open(frame))
		{
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// The centre pixel of a frame serves as its fingerprint when compared with the drawn
			// screen.
			return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		}
	}

	private int centre(Bitmap screen)
	{
		return screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
	}

	private int resId(MediaPlayer player)
	{
		// The raw resource the player was created from.
		return shadowOf(player).getSourceResId();
	}

	/** What PitchDown makes of loudChunks chunks at LOUD followed by silence, chunks in all. */
	private short[] pitchedDown(int loudChunks, int chunks)
	{
		PitchDown effect = new PitchDown();
		effect.SampleRate = Constants.recordSampleHz;
		effect.Init();
		short[] samples = new short[chunks * CHUNK];
		for (int i = 0; i < samples.length; i++)
		{
			short sample = i < loudChunks * CHUNK ? LOUD : 0;
			// The same sample goes to both channels, and only spl0 is kept, truncated to a short.
			effect.Sample(sample, sample);
			samples[i] = (short) effect.spl0;
		}
		return samples;
	}

	@Test
	public void startPlaysTheIntroThenRestsWithTheMicrophoneArmed() throws Exception
	{
		playSounds();
		long started = System.nanoTime();
		launch(Robolectric.buildActivity(CyborgActivity.class));

		assertEquals(GameStatus.INTRO_PLAY, status());
		MediaPlayer intro = GameVActivity.getInstance().mMediaPlayerAction;
		assertTrue(intro.isPlaying());
		assertEquals(R.raw.intro, resId(intro));
		assertEquals(colour("intro/intro0000.jpg"), centre(draw()));
		// Nothing is read from the microphone while the intro plays.
		assertEquals(0, mic.reads.get());

		drawUntil(GameStatus.CHARACTER_REST_STILL, 5000);
		// The intro takes at least 48 * 50 = 2400 ms.
		assertTrue((System.nanoTime() - started) / 1000000 >= 48 * 50);
		assertEquals(colour("rest/rest0000.jpg"), centre(draw()));
		awaitReadsAfter(0);
	}

	@Test
	public void redrawFillsThePortraitScreenWithTheRotatedFrame() throws Exception
	{
		launch(Robolectric.buildActivity(CyborgActivity.class));
		Bitmap screen = draw();

		int intro = colour("intro/intro0000.jpg");
		int w = screen.getWidth() - 1, h = screen.getHeight() - 1;
		// All four corners match the intro frame, so the frame covers the whole screen.
		for (int pixel : new int[] {screen.getPixel(0, 0), screen.getPixel(w, 0), screen.getPixel(0, h), screen.getPixel(w, h)})
			assertEquals(intro, pixel);
	}

	@Test
	public void restingSixSecondsPlaysTheNextIdleAnimationThenRestsAgain()
	{
		launchAtRest();
		long rested = System.nanoTime();

		drawUntil(GameStatus.CHARACTER_REST_RIGHT, 8000);
		// The idle animation starts no sooner than 6000 ms after rest is reached.
		assertTrue((System.nanoTime() - rested) / 1000000 >= 6000);
		drawUntil(GameStatus.CHARACTER_REST_STILL, 5000);
	}

	@Test
	public void touchingTheNoseLooksCloseWithItsSound()
	{
		playSounds();
		launchAtRest();

		touch(135, 200);
		assertEquals(GameStatus.CHARACTER_TOUCH_NOSE, status());
		MediaPlayer sound = GameVActivity.getInstance().mMediaPlayerAction;
		assertTrue(sound.isPlaying());
		assertEquals(R.raw.close_look, resId(sound));
	}

	@Test
	public void aSoundThatHasFinishedIsReleasedWhenTheNextOnePlays()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		launch(Robolectric.buildActivity(CyborgActivity.class));
		MediaPlayer intro = GameVActivity.getInstance().mMediaPlayerAction;
		// A second of main-looper time lets the 100 ms intro finish and its completion run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(intro.isPlaying());
		drawUntil(GameStatus.CHARACTER_REST_STILL, 5000);

		touch(135, 200);
		// END is the state a released MediaPlayer is in.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(intro).getState());
	}

	@Test
	public void touchingTheNeckShakesAndVibratesForTheAnimation()
	{
		CyborgActivity activity = launchAtRest();

		touch(150, 380);
		assertEquals(GameStatus.CHARACTER_SHAKE, status());
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The vibration lasts the shake animation's 2400 ms.
		assertEquals(48 * 50, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void touchingTheMouthSnapsUntilTheBudgetIsSpentThenBites()
	{
		touchUntilTheBudgetIsSpent(130, 290, GameStatus.CHARACTER_TOUCH_MOUTH, GameStatus.CHARACTER_ANGRY_BITTING);
	}

	@Test
	public void touchingASideHitsThatSideButNotWithin150msOfTheLastChange()
	{
		launchAtRest();

		touch(30, 180);
		assertEquals(GameStatus.CHARACTER_TOUCH_LEFT, status());
		touch(240, 180);
		// This touch comes within 150 ms of the last change, so it is ignored.
		assertEquals(GameStatus.CHARACTER_TOUCH_LEFT, status());
		// After 200 ms the right side is accepted.
		LockSupport.parkNanos(200000000);
		touch(240, 180);
		assertEquals(GameStatus.CHARACTER_TOUCH_RIGHT, status());
	}

	@Test
	public void touchingTheTopOfTheHeadHitsUntilTheBudgetIsSpentThenButts()
	{
		touchUntilTheBudgetIsSpent(135, 60, GameStatus.CHARACTER_TOUCH_TOP, GameStatus.CHARACTER_ANGRY_HEADBUTT);
	}

	@Test
	public void talkingIsHeardThenPlayedBackWithTheMouthFollowingIt() throws Exception
	{
		launchAtRest();

		mic.loudChunks.set(6);
		awaitStatus(GameStatus.CHARACTER_SPEAKING, 2000);
		assertTrue(mic.statuses.contains(GameStatus.CHARACTER_LISTENING));
		// six loud chunks and the eleven quiet ones before the twelfth ends the speech
		assertEquals(17 * CHUNK, RecordingTrack.written);
		// played holds only the latest write, yet it equals all 17 chunks, so the whole speech
		// went out in one write.
		assertArrayEquals(pitchedDown(6, 17), RecordingTrack.played);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, Constants.m_track.getPlayState());
		// past the effect's first samples, which fade in
		LockSupport.parkNanos(20000000);
		// While playback is loud the mouth shows frame 8.
		assertEquals(colour("speaking_mouth/speaking_mouth0008.jpg"), centre(draw()));

		int reads = mic.reads.get();
		drawUntil(GameStatus.CHARACTER_REST_STILL, 3000);
		// Back at rest, the microphone reads again.
		awaitReadsAfter(reads);
	}

	@Test
	public void talkingFor30sPlaysTheWholeBuffer()
	{
		CyborgActivity activity = launchAtRest();

		// Enough loud chunks to fill Constants.buffers, so the recording ends by running out of
		// room, not by silence.
		mic.loudChunks.set(Constants.buffers.length / CHUNK);
		awaitStatus(GameStatus.CHARACTER_SPEAKING, 5000);
		assertEquals(Constants.buffers.length, activity.ar.getLastPoint());
		assertEquals(Constants.buffers.length, RecordingTrack.written);
		assertArrayEquals(pitchedDown(Constants.buffers.length / CHUNK, Constants.buffers.length / CHUNK), RecordingTrack.played);
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void aMicrophoneThatCannotStartIsLetGoUntilTheNextRest()
	{
		// Zeroed here because the static counter outlives earlier tests.
		BusyMicrophone.starts.set(0);
		launchAtRest();

		LockSupport.parkNanos(300000000);
		// After 300 ms at rest there has been just one attempt to start.
		assertEquals(1, BusyMicrophone.starts.get());
	}

	@Test
	public void pausingPausesTheCharactersSound()
	{
		playSounds();
		launchAtRest();
		touch(135, 200);
		MediaPlayer sound = GameVActivity.getInstance().mMediaPlayerAction;
		assertTrue(sound.isPlaying());

		controller.pause();
		assertFalse(sound.isPlaying());
	}

	@Test
	public void pausingAtRestStopsTheMicrophoneUntilResumed()
	{
		launchAtRest();
		awaitReadsAfter(0);

		controller.pause();
		// The first 50 ms let a read already under way finish. The next 300 ms must bring none.
		LockSupport.parkNanos(50000000);
		int reads = mic.reads.get();
		LockSupport.parkNanos(300000000);
		assertEquals(reads, mic.reads.get());
		controller.resume();
		awaitReadsAfter(reads);
	}

	@Test
	public void shakingThePhoneAtRestShakesTheCharacter()
	{
		ActivityController<CyborgActivity> built = Robolectric.buildActivity(CyborgActivity.class);
		// The accelerometer is added before setup so it exists when the activity looks for
		// sensors.
		SensorManager sensors = (SensorManager) built.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		launchAtRest(built);

		for (int i = 0; i < 3; i++)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, SensorManager.GRAVITY_EARTH}).build());
		assertEquals(GameStatus.CHARACTER_REST_STILL, status());

		// A reading of 18.6 on the z axis shakes the character.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 18.6f}).build());
		assertEquals(GameStatus.CHARACTER_SHAKE, status());
	}
}
