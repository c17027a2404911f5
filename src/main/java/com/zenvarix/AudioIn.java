/*
 * Records microphone audio on a background thread into the shared Constants.buffers array, detects
 * speech by peak level and plays the capture back lower and slower through the shared AudioTrack.
 * The thread starts paused: listen() unpauses it, and run() then creates the recorder and reads
 * 0.1 s chunks that process() inspects. When speech has been followed by enough quiet chunks, or
 * the buffer fills, the samples are passed through the pitch effect and written to the track.
 * Status then moves to CHARACTER_SPEAKING, and stoplisten() releases the recorder.
 */
package com.zenvarix;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.util.Arrays;

class AudioIn extends Thread
{
    /**
     * Only listen() clears this flag; while it is false, run() keeps looping.
     */
    private boolean stopped = false;
	/**
	 * Starts true, so the thread started by the constructor idles until listen() is called.
	 */
	private boolean paused = true;
	/**
	 * Counts consecutive quiet chunks while listening; voice resets it.
	 */
	private int quietTime = 0;
	/**
	 * Next write index into Constants.buffers and the count of captured samples; it advances only
	 * while the status is CHARACTER_LISTENING.
	 */
	int ix = 0;
	/**
	 * Sample index where speech ended, backed off by the trailing quiet.
	 */
	int lastPoint = 0;
	int firstPoint = 0;
	AudioRecord recorder = null;
	PitchDown effect = new PitchDown();

	/**
	 * Configures the effect at the record rate, builds the shared output track, then starts this
	 * thread.
	 */
	public AudioIn()
	{
		effect.SampleRate = Constants.recordSampleHz;
		effect.Init();
		recorder = null;

		Constants.m_track = new AudioTrack(AudioManager.STREAM_MUSIC,
				Constants.recordSampleHz, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Constants.buffers.length,
				AudioTrack.MODE_STREAM);

		// Playing 8000 Hz samples at 6000 Hz stretches 1 s of speech to about 1.33 s and lowers
		// its pitch.
		Constants.m_track.setPlaybackRate(Constants.playSampleHz);

		start();
	}

	int getLastPoint()
	{
		return lastPoint;
	}

	/**
	 * Converts playback time to a sample index at playSampleHz and returns that sample's
	 * magnitude; for example, 500 ms gives index 3000.
	 */
	short getCurrentVolume(long millisec)
	{
		return (short) Math.abs(Constants.buffers[((int) (Constants.playSampleHz * millisec / 1000L))]);
	}

	@Override
	public void run()
	{
		// Raise this threads priority to maximum.
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		while (!stopped)// not finished
		{
			try
			{
				if (!paused)
				{
					if (recorder == null)
					// not recording
					{
						// The recorder is rebuilt here after listen() or stoplisten() has released
						// it.
						recorder = new AudioRecord(
								MediaRecorder.AudioSource.MIC,
								Constants.recordSampleHz,
								AudioFormat.CHANNEL_IN_MONO,
								AudioFormat.ENCODING_PCM_16BIT, Constants.buffers.length);
						if (recorder == null)
							return;

						// importent to stop other players !
						if (GameVActivity.getInstance().mMediaPlayerAction != null)
						{
							if (GameVActivity.getInstance().mMediaPlayerAction
									.isPlaying())
							{
								GameVActivity.getInstance().mMediaPlayerAction
										.stop();
								GameVActivity.getInstance().mMediaPlayerAction
										.release();
								GameVActivity.getInstance().mMediaPlayerAction = null;
							}
						}

						if (Constants.m_track != null)
							if (Constants.m_track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
								Constants.m_track.stop();

						// start the recorder
						recorder.startRecording();
						ix = 0;
						// Clears the previous take so playback never includes old samples.
						Arrays.fill(Constants.buffers, (short) 0);
					}

					if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
					{
						recorder.startRecording();
					}
					// Reads up to recordSampleHz/10 samples (800, or 0.1 s) at the write position
					// ix.
					int len = recorder.read(Constants.buffers, ix,
							Constants.recordSampleHz / 10);
					if (len > 0)
					{
						process(Constants.buffers, len);

						// Buffer full, at 240000 samples or 30 s: ends the take the same way
						// process() does on silence, but also flushes and stops the track and
						// clears the buffer.
						if (ix >= Constants.buffers.length)
						{
							ix = Constants.buffers.length;
							lastPoint = ix;
							quietTime = 0;
							stoplisten();
							if (Constants.m_track != null)
							{
								// to stop any media player before playing the
								// sound effect
								if (GameVActivity.getInstance().mMediaPlayerAction != null)
								{
									if (GameVActivity.getInstance().mMediaPlayerAction
											.isPlaying())
									{
										GameVActivity.getInstance().mMediaPlayerAction
												.stop();
										GameVActivity.getInstance().mMediaPlayerAction
												.release();
										GameVActivity.getInstance().mMediaPlayerAction = null;
									}
								}

								Constants.m_track.setPlaybackHeadPosition(0);
								Constants.m_track
										.setStereoVolume(1.0f, 1.0f);
								// the effect runs over all the samples that are played
								for (int ii = 0; ii < ix; ii++)
								{
									effect.Sample(Constants.buffers[ii],
											Constants.buffers[ii]);
									Constants.buffers[ii] = (short) effect.spl0;
								}

								if (Constants.m_track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
									Constants.m_track.play();
								Constants.m_track.write(Constants.buffers, 0, ix);
								Constants.m_track.flush();
								Constants.m_track.stop();
								Arrays.fill(Constants.buffers, (short) 0);
								ix = 0;
							}
							// play the recorded sound
							GameStatus.getInstance()
									.setStatus(
											GameStatus.CHARACTER_SPEAKING);
						}

					}

				}

				else
				{
					// While paused, the next take starts at the buffer start, and the loop polls
					// every 100 ms.
					ix = 0;
					Thread.sleep(100);
				}
			}

			catch (Throwable t)
			{
				System.out.println("Exception occured\n");
				// let the failed recorder go and wait for the next listen() instead of retrying at once
				stoplisten();
			}

			finally
			{
				System.out.println("Final Exception occured\n");
			}

		}

	}

	/**
	 * Only unpauses. Any old recorder is released so that run() builds a fresh one on its next
	 * pass.
	 */
	public void listen()
	{
		if (paused || stopped)
		{
			paused = false;
			quietTime = 0;
			stopped = false;

			if (recorder != null)
			{
				recorder.release();
				recorder = null;
			}

		}
	}

	/**
	 * Also called from the audio thread itself. Releasing the recorder makes run() create a new
	 * one after the next listen().
	 */
	public void stoplisten()
	{
		paused = true;
		quietTime = 0;
		if (recorder != null)
		{

			if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
			{
				recorder.stop();
			}
			recorder.release();
			recorder = null;
		}
	}


	/**
	 * Takes the peak of the chunk just read at buffers[ix..ix+len), uses it to start or extend a
	 * take, and plays the take back after more than quietLimit quiet chunks.
	 */
	void process(short[] buffer, int len)
	{

		short maxVol = Constants.buffers[ix];

		for (int i = 0; i < len; i++)
		{
			if (maxVol < Math.abs(Constants.buffers[ix + i]))
				maxVol = (short) Math.abs(Constants.buffers[ix + i]);
		}

		// The peak is computed before this check, but nothing happens once listening has been
		// stopped.
		if (paused || stopped)
			return;

		if (maxVol > Constants.voiceLimit)
		{// voice
			quietTime = 0;

			if (GameStatus.getInstance().getStatus() != GameStatus.CHARACTER_LISTENING)
			{
				GameStatus.getInstance().setStatus(
						GameStatus.CHARACTER_LISTENING);
				// The take restarts at index 0 when speech first crosses the threshold; before
				// that, ix does not advance, so each read overwrites the same slot.
				ix = 0;// kind of reset the combo
				firstPoint = 0;
			}
		}
		if (GameStatus.getInstance().getStatus() == GameStatus.CHARACTER_LISTENING)
		{
			if (maxVol < Constants.voiceLimit)
				quietTime++;

			// With quietLimit 11, the take ends on the 12th consecutive quiet chunk.
			if (quietTime > Constants.quietLimit)
			{
				// no talk
				lastPoint = ix - quietTime * Constants.recordSampleHz / 20;// 0.05s per quiet frame
				quietTime = 0;
				stoplisten();

				// play the second sound the syllable
				if (Constants.m_track != null)
				{

					// to stop any media player before playing the sound effect
					if (GameVActivity.getInstance().mMediaPlayerAction != null)
					{
						if (GameVActivity.getInstance().mMediaPlayerAction
								.isPlaying())
						{
							GameVActivity.getInstance().mMediaPlayerAction.stop();
							GameVActivity.getInstance().mMediaPlayerAction
									.release();
							GameVActivity.getInstance().mMediaPlayerAction = null;
						}
					}

					Constants.m_track.setPlaybackHeadPosition(0);
					Constants.m_track.setStereoVolume(1, 1);

					// The effect runs over the samples that are played, 0..ix.
					for (int ii = 0; ii < ix; ii++)
					{
						effect.Sample(Constants.buffers[ii],
								Constants.buffers[ii]);
						Constants.buffers[ii] = (short) effect.spl0;
					}

					if (Constants.m_track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
						Constants.m_track.play();

					Constants.m_track.write(Constants.buffers, 0, ix);// this should be done by sound effect instead of in here?

					ix = 0;
				}

				GameStatus.getInstance().setStatus(GameStatus.CHARACTER_SPEAKING);

			}
			// Only while listening does the write position move past the chunk just read.
			ix = ix + len;
		}
	}

}
