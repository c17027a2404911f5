/*
 * Holds global state shared across the app: screen size, touch rectangles scaled from a 270×480
 * reference layout, audio rates and thresholds, the shared sample buffer and output track, and the
 * main activity reference. CyborgActivity fills the screen fields and must do so before calling
 * generateButtonRects().
 */
package com.zenvarix;

import android.content.res.AssetManager;
import android.graphics.Rect;
import android.media.AudioTrack;

public class Constants
{

	static CyborgActivity mainActivity;
	// screen property
	static int screen_width;
	static int screen_height;

	// touch region
	static Rect rtSetting = null;
	static Rect rtPlay = null;
	static Rect rtCheer = null;
	static Rect rtBackMain = null;
	static Rect rtNewHoleBtn = null;
	static Rect rtQuitBtn = null;
	static Rect rtNewHoleBtnR = null;
	static Rect rtQuitBtnR = null;

	// images sizes

	static int image_width = 270;
	static int image_height = 480;
	static int titlebar_height = 0;
	// length to decide the quiet after talking.
	static int quietLimit = 11;
	static int recordSampleHz = 8000;
	static int playSampleHz = 6000;
	// threshold to filter noise
	static short voiceLimit = 11*1000;
	static int voiceLimitMin = 120;
	/**
	 * Holds 30 s at recordSampleHz. AudioIn both records into it and plays from it.
	 */
	static short buffers[] = new short[240000];

	public static AssetManager astMgr=null;

	public static AudioTrack m_track = null;

	/**
	 * Scales each rectangle proportionally from reference coordinates. For example, with
	 * screen_width 540, rtSetting.left = 540 × 5 / 270 = 10. The two ...R rectangles use a 480×270
	 * reference with the axes swapped.
	 */
	static void generateButtonRects()
	{
		rtSetting = new Rect(screen_width * 5 / 270, screen_height * 297
				/ 480, screen_width * 123 / 270, screen_height * 342 / 480);

		rtPlay = new Rect(screen_width * 141 / 270, screen_height * 345 / 480,
				screen_width * 263 / 270, screen_height * 410 / 480);

		rtCheer = new Rect(screen_width * 170 / 270, screen_height * 80 / 480,
				screen_width * 250 / 270, screen_height * 170 / 480);

		rtBackMain = new Rect(screen_width * 9 / 270,
				screen_height * 170 / 480, screen_width * 158 / 270,
				screen_height * 224 / 480);

		rtNewHoleBtn = new Rect(screen_width * 90 / 270,
				screen_height * 100 / 480, screen_width * 135 / 270,
				screen_height * 215 / 480);

		rtQuitBtn = new Rect(screen_width * 90 / 270, screen_height * 290 / 480,
				screen_width * 135 / 270, screen_height * 410 / 480);

		rtNewHoleBtnR = new Rect(screen_width * 101 / 480,
				screen_height * 130 / 270, screen_width * 215 / 480,
				screen_height * 180 / 270);

		rtQuitBtnR = new Rect(screen_width * 290 / 480, screen_height * 135
				/ 270, screen_width * 410 / 480, screen_height * 180 / 270);
	}
}
