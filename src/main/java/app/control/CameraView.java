package app.control;

/**
 * Eases the shared camera from base toward base+delta between startTick and endTime, then snaps to
 * target.
 */
public final class CameraView extends InputHandler {
	int time;

	int endTime;

	int startTick;

	int duration;

	int startX;

	int deltaX;

	int startY;

	int deltaY;

	int endX;

	int endY;

	int frames;

	int posX;

	int posY;

	int[] tmp = new int[3];

	int[] velocity = new int[3];

	int[] accel = new int[3];

	int[] base = new int[3];

	int[] start = new int[3];

	int[] end = new int[3];

	int[] scratch = new int[3];

	int[] target = new int[3];

	int[] delta = new int[3];

	int[] current = new int[3];

	CameraView() {
	}

	/**
	 * Copies the final values so the last frame is exact rather than a truncated eased value.
	 */
	private void reset() {
		current[0] = target[0];
		current[1] = target[1];
		current[2] = target[2];
		posX = endX;
		posY = endY;
		publish();
	}

	// Hands the interpolated state over to the shared camera.
	private void publish() {
		camera.base = posY;
		camera.start = posX;
		camera.accel[0] = current[0];
		camera.accel[1] = current[1];
		camera.accel[2] = current[2];
		camera.reset();
		camera.publish();
		camera.needsReset = true;
	}

	@Override
	final int setPending(int arg) {
		reset();
		return 16385;
	}

	@Override
	final int onDefault(int[] args) {
		int result = 0;
		time = args[3];
		// Once time reaches endTime, the camera snaps to the end and 6 is returned.
		if (time >= endTime) {
			reset();
			result = 6;
		} else {
			int elapsed = time - startTick;
			// Quarter-sine ease-out: the factor runs from 0 to 1, and halfway through time it is
			// sin(pi/4), about 0.707 of delta.
			double phase = (double) elapsed / (double) duration * (Math.PI / 2);
			phase = Math.sin(phase);
			current[0] = base[0] + (int) ((double) delta[0] * phase);
			current[1] = base[1] + (int) ((double) delta[1] * phase);
			current[2] = base[2] + (int) ((double) delta[2] * phase);
			posX = startX + (int) ((double) deltaX * phase);
			posY = startY + (int) ((double) deltaY * phase);
			publish();
			frames++;
		}
		return result;
	}

	@Override
	final int defaultResult(int[] args) {
		reset();
		return 16385;
	}

	@Override
	final int fallbackResult(int[] args) {
		reset();
		return 16385;
	}
}
