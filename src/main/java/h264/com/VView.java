/*
 * Plays back a numbered series of bitmap images stored in the app assets, choosing each image from
 * the elapsed playback time. SetFileNames must be called first, since it sets the name pattern,
 * the frame limit and the milliseconds per frame. GetNextPic then turns a timestamp into a frame
 * index and an asset name, and decodes that image into VideoBit. getWidth and getHeight limit the
 * stored size to that bitmap.
 */
package h264.com;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvarix.Constants;

import java.io.InputStream;

public class VView {
	AssetManager astMgr = null;
	Bitmap VideoBit = null;
	int width =0;
	int height = 0;
	
	long timeperframe=0;
	int frameCount = 0;
	
	int bInitDecoder =0;
	int mTrans =0x0F0F0F0F;
	 int nFrameNumber = 0;
	 int nCountPlayed = 1;
	
	String strFileNameInitial = "";
	
	public int getFrameCount()
	{
		return frameCount;
	}
	public int getPlayed()
	{
		return nCountPlayed;
	}
	public void resetPlayed()
	{
		nCountPlayed=0;
		nFrameNumber = 0;
	}
	public int getFrameNumber()
	{
		return nFrameNumber;
	}
	public int getWidth()
	{
		// Needs a decoded frame, because VideoBit stays null until GetNextPic succeeds.
		return (width>VideoBit.getWidth())?VideoBit.getWidth():width;
	}
	public int getHeight()
	{
		return (height>VideoBit.getHeight())?VideoBit.getHeight():height;
	}
	public int getTimePerFrame()
	{
		return (int)timeperframe;
	}
	public void SetRawFile(InputStream is)
	{
	}
	public void SetFileNames(String fileName, int nCount,int frameRate)
	{
		nCountPlayed=0;
		nFrameNumber = 0;
		strFileNameInitial = fileName;
		frameCount =nCount;
		// Integer division: 30 fps gives 1000/30 = 33 ms. A frameRate of zero throws
		// ArithmeticException.
		this.timeperframe = (1000L/frameRate);
		
	}
	public Bitmap GetNextPic(long timeAt) 
	{
		// The frame index follows from the elapsed time; the file name pattern takes that index
		nFrameNumber = (int) (timeAt / timeperframe);
		// With pattern "f%d.png" and 33 ms per frame, timeAt 100 gives 100/33 = 3, so the name is
		// "f3.png".
		String strTmpFileName = String.format(strFileNameInitial, nFrameNumber);
		
		// Uses <=, so indices 0 through frameCount inclusive are loaded.
		if (nFrameNumber <= frameCount)
		{
			try
			{
				InputStream is = Constants.astMgr.open(strTmpFileName);
				VideoBit = BitmapFactory.decodeStream(is);
				 is.close();
				 return VideoBit;
			}
			catch (Exception e)
			{
				// A missing or unreadable asset returns null, just as a frame past the end does.
				return null;
			}
		}
		return null;
	}

	
	
}
