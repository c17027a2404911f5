package com.zenvarix;

/**
 * Base class for a per-sample audio effect: subclasses implement Sample(left, right) and leave
 * results in spl0 and spl1, with Init() and Block() as optional hooks.
 */
public abstract class Effect {
	
	protected float PI = (float)Math.PI;
	protected float min(float x, float y) { return Math.min(x, y); }
	protected float max(float x, float y) { return Math.max(x, y); }
	protected float abs(float x) { return Math.abs(x); }
	protected float exp(float x) { return (float)java.lang.Math.exp(x); }
	protected float sqrt(float x) { return (float)java.lang.Math.sqrt(x); }
	protected float sin(float x) { return (float)java.lang.Math.sin(x); }
	protected float tan(float x) { return (float)java.lang.Math.tan(x); }
	protected float cos(float x) { return (float)java.lang.Math.cos(x); }
	protected float pow(float x, float y) { return (float)java.lang.Math.pow(x,y); }
	protected float sign(float x) { return (float)java.lang.Math.signum(x); }
	protected float log(float x) { return (float)java.lang.Math.log(x); }
	
	/**
	 * Multiplies Nh complex values in place, with real and imaginary parts interleaved, starting
	 * at x[sx] and h[sh]. For example, (1,2)·(3,4) gives (−5,10).
	 */
	protected void convolve_c(float[] x, int sx, float[] h, int sh, int Nh) {
		float re1, im1, re2, im2;
		for (int i=0; i<Nh*2; i+=2) {
			re1 = x[sx+i];
			im1 = x[sx+i+1];
			re2 = h[sh+i];
			im2 = h[sh+i+1];
			x[sx+i]   = re1*re2 - im1*im2;
			x[sx+i+1] = re1*im2 + re2*im1;
		}
	}

	public void Init() {}
	
	public void Block(int numberofsamples) {}

	public abstract void Slider();
	
	public abstract void Sample(float left, float right);
	
	/**
	 * Left and right outputs of the last Sample() call.
	 */
	public float	spl0;
	public float	spl1;
	
    public boolean	Enabled;		// if effect is on.
    public float	Tempo = 120.0f;			// if synced to tempo
    public float	SampleRate = 44100.0f;		// current sample rate setting

}
