/*
 * Shifts the pitch of a stereo stream. Each input frame is written into a circular buffer and read
 * back at bufferPosition times scl, crossfading with a second read point over the overlap region.
 * Wet and dry signals are then mixed into spl0 and spl1, and Init must run before Sample.
 */
package com.zenvarix;

public class PitchDown extends Effect {

	int bufferSize;
	int bufferPosition = 0;
    float rspos;
    float wetmix;
    float drymix;
    float scl;
    float invbs;
    int rrilen;
    
    // interleaved stereo sample buffer
    float[] buffer = new float[32767*2];

	@Override
	public void Slider() {

	}

	@Override
	public void Init() {
		float slider1 = 1.0f;
		float slider2 = 0.0f;
		float slider3 = 0.0f;
		float slider4 = 0.85f;
		float slider5 = 1.0f;
		float slider6 = 0.0f;
		float slider7 = -120.0f;

    	int lbufsize = bufferSize;
    	
    	// keep an even number of samples
        bufferSize = (int)(SampleRate * 0.001 * slider4) & 0xfffe;
        if (lbufsize!=bufferSize)
        	bufferPosition = 0;
        
		// With these slider values scl is 2 to the -1, or 0.5, one octave down; for a 36-sample
		// buffer, rrilen is then 36 and rspos is 18.
		scl = pow(2.0f, (-(slider2/12 + slider1 + (slider3/1200))));
		
        int rilen = (int)(Math.max(scl,0.5)*bufferSize);      
        rrilen = ((int)(scl * bufferSize))*2;
        float overlap = Math.min(1, Math.max(slider5,0));
        rspos = overlap*(bufferSize - rilen);
        invbs = 1 / rspos;
        
        // drymix is 2 to the -20, close to zero, so the output is almost entirely the shifted
        // signal.
        drymix = pow(2.0f, slider7/6);
        wetmix = pow(2.0f, slider6/6);
	}

	@Override
	public void Sample(float spl0, float spl1) {
		float ss0 = spl0;
		float ss1 = spl1;
		
		float f0;
		float f1;
		
		int hbp = ((int)(bufferPosition * scl)) * 2;
		
		float s0r = buffer[rrilen + hbp+0];
		float s1r = buffer[rrilen + hbp+1];
		
		// fill buffer
		buffer[bufferPosition*2+0] = spl0;
		buffer[bufferPosition*2+1] = spl1;
		
		// cross-fade while inside the overlap region
		if(bufferPosition<rspos)
		{
			float sc = bufferPosition*invbs;
			
			f0=sc*buffer[hbp+0] + (1-sc)*s0r;
			f1=sc*buffer[hbp+1] + (1-sc)*s1r;
		} else
		{
			f0 = buffer[hbp+0];
			f1 = buffer[hbp+1];
		}
		
		if(++bufferPosition>=bufferSize)
		{
			bufferPosition = 0;
		}
		
		// mix wet and dry signal
		this.spl0 = wetmix*f0 + drymix*ss0;
		this.spl1 = wetmix*f1 + drymix*ss1;
	}

}
