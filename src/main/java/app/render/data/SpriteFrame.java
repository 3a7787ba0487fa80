/*
 * Holds one sprite frame record: four Bounds, three ints and two 128-byte blocks, read in place so
 * the preallocated arrays are reused.
 */
package app.render.data;

import app.archive.DataReader;

public final class SpriteFrame {
	public Bounds boundsA;
	public Bounds boundsB;
	public Bounds boundsC;
	public Bounds boundsD;
	public int state;
	public int mode;
	public int frameIndex;
	public byte[] dataH;
	public byte[] dataI;

	public SpriteFrame() {
		this.boundsA = new Bounds();
		this.boundsB = new Bounds();
		this.boundsC = new Bounds();
		this.boundsD = new Bounds();
		this.dataH = new byte[128];
		this.dataI = new byte[128];
	}

	/**
	 * Order is fixed: the four bounds, state, mode, frameIndex, then dataH and dataI; each call
	 * overwrites the previous contents.
	 */
	public final void readFrom(DataReader input) {
		boundsA.readFrom(input);
		boundsB.readFrom(input);
		boundsC.readFrom(input);
		boundsD.readFrom(input);
		state = input.readInt();
		mode = input.readInt();
		frameIndex = input.readInt();
		input.readBytes(dataH, 128);
		input.readBytes(dataI, 128);
	}
}
