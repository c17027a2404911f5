package com.zenvarix;

/**
 * Plain data holder for one animation's frames and sounds.
 */
class GameResource
{
	String fileInitial;
	int audioId;//sound effect
	int frameCount;
	int fps;
	int afterEffectAudio;
};
