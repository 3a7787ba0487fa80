/*
 * Holds the header fields and reader of one loaded WAV clip, which the mixer links into a per-slot
 * ring.
 */
package app.audio;

import app.archive.DataReader;
import app.render.data.RefCountedNode;

import android.media.AudioTrack;

public final class SoundTrack extends RefCountedNode {

	DataReader reader;
	int channels;
	int bitsPerSample;
	int sampleRate;
	int bytesPerSecond;
	int blockAlign;
	int dataSize;
	int startOffset = 0;
	int position = 0;
	int loopStart = 0;
	int loopEnd = 0;
	int durationMs;
	AudioTrack track;

	@Override
	public final void release() {
		super.release();
		// Releases the platform track only when the count is zero after release and a track is
		// attached.
		if(this.refCount!=0 || track==null) return;
		this.track.release();
		System.out.println("Releasing audio track");
	}
	
}
