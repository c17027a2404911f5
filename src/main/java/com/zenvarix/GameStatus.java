/*
 * Keeps the game's current status as a singleton and drives microphone listening from each change.
 * setStatus is called from the UI and from the AudioIn thread. It stops any playing media player,
 * stores the new value, calls listen() for rest states and stoplisten() for all others except
 * CHARACTER_LISTENING, and then has GameVActivity load resources for the new status.
 */
package com.zenvarix;

public class GameStatus
{
	static final int LOADING = 0;
	static final int CHARACTER_REST_STILL = 1;
	static final int CHARACTER_REST_LEFT = 2;
	static final int CHARACTER_REST_RIGHT = 3;
	static final int CHARACTER_REST_LR = 4;
	static final int CHARACTER_REST_BLINK = 5; 

	static final int CHARACTER_TOUCH_TOP = 6;
	static final int CHARACTER_TOUCH_LEFT = 7; 
	static final int CHARACTER_TOUCH_RIGHT = 8;
	static final int CHARACTER_TOUCH_NOSE = 9;
	static final int CHARACTER_TOUCH_MOUTH = 10; 
	static final int CHARACTER_TOUCH_EYE = 11;
	
	static final int CHARACTER_SHAKE = 14;
	
	
	static final int CHARACTER_ANGRY_BITTING = 12;
	static final int CHARACTER_ANGRY_HEADBUTT = 13;

	static final int CHARACTER_SPEAKING = 16;

	// Following status are not part of the designed flow in game, but
	// requirement in the system environment
	static final int CHARACTER_LISTENING = 15;
	
	

	static final int INTRO_PLAY = 0;

	static GameStatus hInstance = null;

	public static GameStatus getInstance()
	{
		if (hInstance == null)
		{
			hInstance = new GameStatus();
		}
		return hInstance;
	}

	private int current_status = LOADING;

	public int getStatus()
	{
		return current_status;
	}

	/**
	 * Requires Constants.mainActivity to be set, except when stat is CHARACTER_LISTENING.
	 */
	public void setStatus(int stat)
	{
		System.out.println(stat);
		if (GameVActivity.getInstance().mMediaPlayerAction != null)
		{
			if (GameVActivity.getInstance().mMediaPlayerAction.isPlaying())
			{
				GameVActivity.getInstance().mMediaPlayerAction.stop();
				GameVActivity.getInstance().mMediaPlayerAction.release();
				GameVActivity.getInstance().mMediaPlayerAction = null;
			}
		}

		current_status = stat;

		switch (stat)
		{
			case GameStatus.CHARACTER_REST_STILL:
			case GameStatus.CHARACTER_REST_LEFT:
			case GameStatus.CHARACTER_REST_RIGHT:
			case GameStatus.CHARACTER_REST_LR:
			case GameStatus.CHARACTER_REST_BLINK:
				Constants.mainActivity.listen();
				break;
			// Leaves recording running, because AudioIn sets this status in the middle of a take.
			case GameStatus.CHARACTER_LISTENING:
				break;
			default:
				Constants.mainActivity.stoplisten();
				break;
		}

		GameVActivity.getInstance().loadResource();
	}

	/**
	 * Both branches lead to CHARACTER_REST_STILL.
	 */
	public void setNextStatus()
	{
		switch (current_status)
		{
			case LOADING:
				setStatus(CHARACTER_REST_STILL);
				break;
			default:
				setStatus(CHARACTER_REST_STILL);
		}
	}
}
