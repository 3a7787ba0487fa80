package app.audio;

import app.render.data.RefCountedNode;

/**
 * A mixer voice; it sits either in the active list or in the free pool.
 */
public final class Voice extends RefCountedNode{
	int bufferIndex;
	int sampleLength;
	int position;
	/**
	 * Gain in 16.16 fixed point, where 65536 is full level.
	 */
	int volume;
}
