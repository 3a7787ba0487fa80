package app.control;

/**
 * Eases the shared camera from startPos toward startPos+posDelta between beginTime and endTime,
 * then snaps to endPos.
 */
public final class CameraView extends InputHandler {
	int time;

	int endTime;

	int beginTime;

	int duration;

	int startPitch;

	int pitchDelta;

	int startYaw;

	int yawDelta;

	int endPitch;

	int endYaw;

	int frames;

	int pitch;

	int yaw;

	int[] tmp = new int[3];

	int[] velocity = new int[3];

	int[] accel = new int[3];

	int[] startPos = new int[3];

	int[] start = new int[3];

	int[] end = new int[3];

	int[] scratch = new int[3];

	int[] endPos = new int[3];

	int[] posDelta = new int[3];

	int[] current = new int[3];

	CameraView() {
	}

	/**
	 * Copies the final values so the last frame is exact rather than a truncated eased value.
	 */
	private void reset() {
		current[0] = endPos[0];
		current[1] = endPos[1];
		current[2] = endPos[2];
		pitch = endPitch;
		yaw = endYaw;
		publish();
	}

	// Hands the interpolated state over to the shared camera.
	private void publish() {
		camera.yaw = yaw;
		camera.pitch = pitch;
		camera.cameraOffset[0] = current[0];
		camera.cameraOffset[1] = current[1];
		camera.cameraOffset[2] = current[2];
		camera.updateMatrix();
		camera.uploadMatrix();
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
			int elapsed = time - beginTime;
			// Quarter-sine ease-out: the factor runs from 0 to 1, and halfway through time it is
			// sin(pi/4), about 0.707 of posDelta.
			double phase = (double) elapsed / duration * (Math.PI / 2);
			phase = Math.sin(phase);
			current[0] = startPos[0] + (int) (posDelta[0] * phase);
			current[1] = startPos[1] + (int) (posDelta[1] * phase);
			current[2] = startPos[2] + (int) (posDelta[2] * phase);
			pitch = startPitch + (int) (pitchDelta * phase);
			yaw = startYaw + (int) (yawDelta * phase);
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
