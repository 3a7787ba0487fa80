package app.control;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Keeps up to 128 tracking-line vertices for each of 16 balls and copies one ball at a time into
 * direct buffers.
 */
public final class StatusPanel extends InputHandler {

	public IntBuffer positionBuffer;

	public ByteBuffer colorBuffer;

	public int posX;

	public int posZ;

	public boolean done = true;

	boolean firstCall = true;

	/**
	 * Nine four-byte entries; the entry used is picked from the ball number.
	 */
	byte[] palette = new byte[36];

	public int[] counts = new int[16];

	/**
	 * Ball b owns 128 vertices of three ints starting at b*384, so 16*384 = 6144.
	 */
	public int[] positions = new int[6144];

	/**
	 * Four bytes per vertex, with ball b starting at b*512, so 16*512 = 8192.
	 */
	byte[] colorData = new byte[8192];

	boolean pending = true;

	int mask;

	// Appends the current position and colour of each ball to its tracking line.
	private void appendVertices() {
		int baseIndex = world.ringBase;
		// Checks the flags 16 entries before baseIndex, wrapping to 2032 when that falls below
		// zero.
		int start = baseIndex - 16;
		if (start < 0) {
			start = 2032;
		}
		world.blockEntry = 0;
		boolean found = false;
		for (int ball = 0; ball < 16; ball++) {
			// With limitedAim set, only ball 0 and the ball equal to world.hitBall are recorded. A
			// skipped ball also leaves blockEntry, baseIndex and start unadvanced.
			if (world.limitedAim) {
				if (ball == 0) {
					if (found) {
						continue;
					}
					found = world.findHitBall();
				} else if (ball != world.hitBall) {
					continue;
				}
			}
			// Example: ball 2 already holding 5 vertices writes at 2*384 + 15 = 783.
			int offset = ball * 128 * 3 + counts[ball] * 3;
			if ((world.flags[start] & 0x13) == 0) {
				if (world.entryMoved()) {
					if (world.flags[start] == 4) {
						world.storeVertex(baseIndex, positions, offset);
						int slot = counts[ball];
						// Balls 9 and up use entry ball-8 on even counts and entry 0 on odd ones,
						// so their segments alternate: ball 10 uses 2, 0, 2, ...
						int src = (ball >= 9) ? ((counts[ball] & 1) == 0 ? ball - 8 : 0) : ball;
						System.arraycopy(palette, src * 4, colorData, slot * 4 + ball * 128 * 4, 4);
						counts[ball]++;
					} else {
						world.storeVertex(baseIndex, positions, offset);
						int slot = counts[ball];
						int src = (ball >= 9) ? ((counts[ball] & 1) == 0 ? ball - 8 : 0) : ball;
						System.arraycopy(palette, src * 4, colorData, slot * 4 + ball * 128 * 4, 4);
						counts[ball]++;
					}
					world.refreshSlot(baseIndex, ball);
				}
			} else if ((world.flags[baseIndex] & 0xc) != 0) {
				world.refreshSlot(baseIndex, ball);
			}
			world.blockEntry++;
			baseIndex++;
			start++;
		}
		// The follow point is ball 0's newest vertex; with no vertices it reads vertex 0.
		int last = counts[0];
		if (last > 0) {
			last--;
		}
		posX = positions[last * 3 + 0];
		posZ = positions[last * 3 + 2];
	}

	// Runs up to five simulation steps; returns 1 once movingCount has dropped to zero.
	private int advance() {
		int result = 1;
		// Returns 0 without stepping when movingCount is already zero, once done is set, and after
		// five full steps, so the lines go on growing in the next frame.
		if (world.movingCount == 0) {
			return 0;
		}
		for (int i = 0; i < 5; i++) {
			world.solve();
			if (world.movingCount == 0) {
				world.ignoreInput = true;
				world.autoShift = true;
				world.shiftBlock();
				world.autoShift = false;
				world.ignoreInput = false;
				appendVertices();
				return result;
			}
			// ignoreInput and autoShift are raised only for the duration of the step.
			world.ignoreInput = true;
			world.autoShift = true;
			world.advanceOne();
			world.autoShift = false;
			world.ignoreInput = false;
			world.totalCost += world.stepTime;
			appendVertices();
			world.stepCount++;
			if (done) {
				world.movingCount = 0;
				return 0;
			}
		}
		return 0;
	}

	@Override
	final int setPending(int arg) {
		return 16385;
	}

	public final void uploadBall(int arg) {
		// Writes only ball arg's used vertices, then rewinds both buffers so the next read starts
		// at zero.
		positionBuffer.put(positions, arg * 128 * 3, counts[arg] * 3);
		colorBuffer.put(colorData, arg * 128 * 4, counts[arg] * 4);
		((Buffer) positionBuffer).position(0);
		((Buffer) colorBuffer).position(0);
	}

	@Override
	final int onDefault(int[] args) {
		int result = 0;
		// Rebuilds all lines on the first call or when the camera asks for it. Each ball restarts
		// with one vertex from its nine-int row in ballRows, with z negated and y 0.
		if (camera.needsReset || firstCall) {
			firstCall = false;
			camera.needsReset = false;
			world.passCount = 0;
			world.stepCount = 0;
			int arg;
			if (world.limitedAim) {
				world.prepareFrame(25165824);
			} else {
				world.prepareFrame(world.stateA.strength);
			}
			world.totalCost = 0;
			int id = world.ringBase;
			world.solve();
			arg = 0;
			while (arg < 16) {
				world.refreshSlot(id, arg);
				id++;
				arg++;
			}
			for (arg = 0; arg < 16; arg++) {
				counts[arg] = 0;
				int row = arg * 9;
				int x = world.ballRows[row + 0];
				int z = -world.ballRows[row + 1];
				int slot = counts[arg];
				counts[arg]++;
				if (slot >= 128) {
					System.out.println("Too many vertices in tracking lines for ball " + arg);
				} else {
					// Slot 0 is even, so using ball-8 here agrees with the rule in appendVertices.
					int colorIndex = arg;
					if (colorIndex >= 9) {
						colorIndex = arg - 8;
					}
					System.arraycopy(palette, colorIndex * 4, colorData, arg * 128 * 4 + slot * 4, 4);
					positions[arg * 128 * 3 + slot * 3 + 0] = x;
					positions[arg * 128 * 3 + slot * 3 + 1] = 0;
					positions[arg * 128 * 3 + slot * 3 + 2] = z;
				}
			}
		}
		// A result of 1 flags the camera for reset, so the next call rebuilds the lines.
		if (advance() == 1) {
			camera.cameraLimit = true;
			camera.needsReset = true;
		}
		return result;
	}

	public StatusPanel() {
		super();
		this.done = false;
		this.firstCall = true;

		// 1536 bytes hold 384 ints, one ball's 128 vertices of three ints; 512 bytes hold 128
		// four-byte colours.
		ByteBuffer positionBytes = ByteBuffer.allocateDirect(1536);
		ByteBuffer colorBytes = ByteBuffer.allocateDirect(512);
		positionBytes.order(ByteOrder.nativeOrder());
		colorBytes.order(ByteOrder.nativeOrder());

		this.positionBuffer = positionBytes.asIntBuffer();
		this.colorBuffer = colorBytes;

		for (int i = 0; i < 16; i++)
			counts[i] = 0;
		mask = 25165824;
		palette[0] = -1;
		palette[1] = -1;
		palette[2] = -1;
		palette[3] = -1;
		palette[4] = -1;
		palette[5] = -1;
		palette[6] = 0;
		palette[7] = -1;
		palette[8] = 0;
		palette[9] = 0;
		palette[10] = -1;
		palette[11] = -1;
		palette[12] = -1;
		palette[13] = 0;
		palette[14] = 0;
		palette[15] = -1;
		palette[16] = -67;
		palette[17] = 0;
		palette[18] = -67;
		palette[19] = -1;
		palette[20] = -1;
		palette[21] = -124;
		palette[22] = 0;
		palette[23] = -1;
		palette[24] = 0;
		palette[25] = -124;
		palette[26] = -124;
		palette[27] = -1;
		palette[28] = -83;
		palette[29] = 82;
		palette[30] = 82;
		palette[31] = -1;
		palette[32] = 24;
		palette[33] = 24;
		palette[34] = 24;
		palette[35] = -1;
	}
}
