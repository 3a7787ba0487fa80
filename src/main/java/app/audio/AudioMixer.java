/*
 * Mixes preloaded 16-bit PCM clips into one mono output stream. loadWav parses a WAV header,
 * copies its samples into sampleBuffers[index] and links a SoundTrack into that slot's ring.
 * scheduleEvent queues play requests in a ring buffer, and processEvents, called with the current
 * tick, moves due requests onto voices taken from the free pool into the active list. run, on its
 * own thread, sums every active voice sample by sample, clamps the sum and writes it to an
 * AudioTrack until stop clears running; a voice that reaches its end returns to the pool. List
 * moves on both sides happen under lock.
 */
package app.audio;

import app.archive.DataReader;
import app.archive.Stopwatch;
import app.render.data.RefCountedNode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public final class AudioMixer implements Runnable{
	AudioTrack track;
	Object lock;
	volatile boolean running;
	
	/**
	 * One circular list of loaded SoundTrack nodes per slot; a slot's first node links to itself.
	 */
	RefCountedNode[] tracks;
	
	public AudioMixer(Stopwatch source) {
		tracks = new RefCountedNode[16];
		slotCount = 1024;
		events = new int[slotCount * 3];
		eventWriteIndex = 0;
		eventReadIndex = 0;
		eventCount = 0;
		sampleData = new byte[65536];
		lock = new Object();
		running = true;
		peakEventCount = 0;
		audioManager = null;
		sampleBuffers = new short[16][];
		sampleLengths = new int[16];
		activeHead = new Voice();
		freePool = new Voice();
		// Every voice starts in the free pool, and voices are only taken from there, so at most 64
		// clips play at once.
		voicePool = new Voice[64];
		this.source = source;
		for(int i = 0; i < 16; ++i) {
			tracks[i] = null;
		}
		for(int i = 0; i < 64; ++i) {
			voicePool[i] = new Voice();
			voicePool[i].insertAfter(freePool);
		}
	}
	
	/**
	 * Stops the mixing thread and releases all loaded tracks.
	 */
	public final void stop() {
		eventCount = 0;
		
		synchronized(lock) {
			running = false;
		}
		
		for(int i = 0; i < 16; ++i) {
			SoundTrack track=(SoundTrack) tracks[i];
			if(track == null) {
				continue;
			}
			SoundTrack next = track;
			// Walks the ring until it returns to its start or meets a null link, releasing each
			// track on the way.
			do {
				next.release();
				next = (SoundTrack) next.nextNode;
			} while(next != null && next != track);
		}
	}	

	public final void scheduleEvent(int trackId, int delayTicks, int elapsedTicks, int attenuation) {
		if (tracks[trackId] == null) {
			return;
		}

		if (audioManager != null) {
			if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			    return;
			}
			
			audioManager.isWiredHeadsetOn();
		}
		
		// Delays under 200 are quartered and larger ones lose 200: delay 100 starts 25 ticks after
		// elapsedTicks, while delay 300 starts 100 ticks after.
		int startTime = elapsedTicks + ((delayTicks < 200) ? (delayTicks / 4) : (delayTicks - 200));
		
		// Append the event to the ring buffer: start time, track, attenuation
		events[eventWriteIndex * 3] = startTime;
		events[eventWriteIndex * 3 + 1] = trackId;
		events[eventWriteIndex * 3 + 2] = attenuation;
		eventWriteIndex++;
		if (eventWriteIndex == slotCount) {
			eventWriteIndex = 0;
		}
		eventCount++;
		// peakEventCount records the longest queue seen.
		if (eventCount > peakEventCount) {
			peakEventCount = eventCount;
		}
	}

	public final boolean loadWav(int index, DataReader in) {
		SoundTrack soundTrack = new SoundTrack();
		boolean result;
		
		if(in == null) {
			result = false;
		}
		else {
			soundTrack.reader = in;
			if(in.readInt() != RIFF) {
				System.out.println("Input does not appear to be a RIFF WAV file.");
				result = false;
			}
			else {
				in.readInt();
				if(in.readInt() != WAVE) {
					System.out.println("Input does not appear to be a WAV file.");
					result = false;
				}
				else {
					boolean isFormatChunk = false;
					// Reads chunk ids until the format chunk, using each other chunk's length word
					// to skip its body.
					while(!isFormatChunk) {
						if(in.readInt() == FORMAT) {
							isFormatChunk = true;
						}
						else {
							// Skip an unrelated chunk
							in.seek(in.readInt(), 3);
						}
					}
					in.readInt();
					int temp = in.readInt();
					// The packed word gives channels from its upper 16 bits and bitsPerSample from
					// its low byte.
					soundTrack.channels = temp >> 16;
					soundTrack.bitsPerSample = temp&0xff;
					soundTrack.sampleRate = in.readInt();
					temp = in.readInt();
					temp = in.readInt();
					soundTrack.bytesPerSecond = temp >> 16;
					soundTrack.blockAlign = temp&0xffff;
					boolean isDataChunk = false;
					while(!isDataChunk) {
						if(in.readInt() == DATAC) {
							isDataChunk = true;
						}
						else {
							// Skip an unrelated chunk
							in.seek(in.readInt(), 3);
						}
					}
					soundTrack.dataSize = in.readInt();
					// Integer steps run left to right: dataSize 8000, bytesPerSecond 16 and
					// sampleRate 8000 give 64000/16 = 4000, times 1000, divided by 8000 = 500.
					soundTrack.durationMs = ((soundTrack.dataSize << 3) / soundTrack.bytesPerSecond * 1000) / soundTrack.sampleRate;
					result = true;
				}
			}
		}

		if(result == true) {
			// The output rate follows the last clip loaded, so run must start only after loading.
			sampleRate = soundTrack.sampleRate;
			// dataSize counts bytes, so halving it gives the number of 16-bit samples.
			sampleBuffers[index] = new short[soundTrack.dataSize >> 1];
			sampleLengths[index] = soundTrack.dataSize >> 1;
			short[] buf = sampleBuffers[index];
			soundTrack.reader.readShorts(buf,soundTrack.dataSize >> 1);
			if(tracks[index] == null) {
				soundTrack.nextNode=soundTrack;
				tracks[index] = soundTrack;
			}
			else {
				soundTrack.insertAfter(tracks[index]);
			}
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public final void run(){
		// getMinBufferSize returns bytes, so halving gives a count of shorts; the track is then
		// given that length shifted back to bytes.
		bufSize = AudioTrack.getMinBufferSize(this.sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT) / 2;
		this.outBuffer = new short[this.bufSize];

		this.track = new AudioTrack(3,
				this.sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				this.outBuffer.length<<1,
				AudioTrack.MODE_STREAM);
		System.out.println("AudioMT runing");
		this.track.play();
		while(running==true) {
			int localBufSize = bufSize;

			for(int j=0;j<localBufSize;++j) {
				Voice voice = (Voice) activeHead.nextNode;
				int sample = 0;
				while(voice != null) {
					// volume is a 16.16 gain: 65536 passes a sample unchanged and 32768 halves it.
					sample += (sampleBuffers[voice.bufferIndex][voice.position]*voice.volume)>>16;
					++voice.position;
					if(voice.position >= sampleLengths[voice.bufferIndex]) {
						// Finished voice goes back to the free pool
						Voice previous = voice;
						// The next node is read first because unlinking clears nextNode.
						voice = (Voice)previous.nextNode;
						synchronized(lock) {
							if(previous.tryRemove()==false) System.out.println("Failed to remove track refcount = "+previous.refCount);
							previous.retain();
							previous.prevNode = null;
							previous.nextNode = null;
							previous.insertAfter(freePool);
						}
						continue;
					}
					voice = (Voice)voice.nextNode;
				}
				// Two voices at 30000 sum to 60000, which is clamped to 32767 rather than
				// wrapping.
				if(sample > 32767) {
					sample = 32767;
				}
				else if(sample < -32768) {
					sample = -32768;
				}
				outBuffer[j] = (short)sample;
			}
			
			// In stream mode write blocks until the data is queued, which paces this loop to the
			// playback rate.
			track.write(outBuffer, 0, localBufSize);
		}
		this.track.stop();
		this.track.release();
		
		System.out.println("************Audio thread exiting****************");
	}
	
	/**
	 * Starts every queued event whose start time has been reached.
	 * An event that finds no free voice is dropped.
	 */
	public final void processEvents(int currentTick) {
		// Only the oldest queued event is tested, so processing stops at the first one still in
		// the future even if a later one is due.
		while (eventCount > 0 && events[eventReadIndex * 3] <= currentTick) {
			int trackId = events[eventReadIndex * 3 + 1];
			SoundTrack soundTrack = (SoundTrack) tracks[trackId];
			
			// Get a free voice from pool
			Voice newVoice = (Voice) freePool.nextNode;
			if (newVoice != null) {
				synchronized(lock) {
					newVoice.tryRemove();
					newVoice.retain();
					newVoice.prevNode = null;
					newVoice.nextNode = null;
					newVoice.bufferIndex = trackId;
					newVoice.position = 0;
					// Attenuation 0 gives volume 65536, 4194303 gives 0, and 2097151 gives 32768.
					newVoice.volume = (int) (65536 * (1.0f - (events[eventReadIndex * 3 + 2] / 4194303.0f)));
					newVoice.sampleLength = soundTrack.dataSize;
					newVoice.insertAfter(activeHead);
				}
			}
			eventCount--;
			eventReadIndex++;
			if (eventReadIndex == slotCount) {
				eventReadIndex = 0;
			}
		}
	}
	
	int[] events;
	int eventWriteIndex;
	int eventReadIndex;
	int eventCount;
	int slotCount;
	int peakEventCount;
	static final int FORMAT = 544501094;
	static final int RIFF = 1179011410;
	private static final int DATAC = 1635017060;
	static final int WAVE = 1163280727;
	public AudioManager audioManager;
	short[] outBuffer;
	short[][] sampleBuffers;
	int[] sampleLengths;
	byte[] sampleData;
	int sampleRate;
	int bufSize;
	Voice activeHead;
	Voice freePool;
	Voice[] voicePool;
	Stopwatch source;
}
