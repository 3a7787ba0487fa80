/*
 * Turns pointer drags and held keys into camera moves: a vertical drag changes the camera height,
 * and a held key fills delta with a step that grows with hold time; cameraHeight copies
 * camera.cameraOffset[2] after each change.
 */
package app.control;

public final class AimView extends InputHandler {
	int[] delta = new int[3];

	int lastValue = 0;

	int sensitivity = 411311;

	int cameraHeight = 44040192;

	AimView() {
		super();
		this.lastEventTime = 0;
		startTime = 0;
	}

	@Override
	final int onPress(int[] args) {
		game.scene.touchEvent = false;
		pointerX = args[2] & 0xFFFF;
		pointerY = args[2] >> 16;
		return 0;
	}

	@Override
	final int onRelease(int[] args) {
		return 0;
	}

	@Override
	final int onDrag(int[] args) {
		// A move from y 100 to 110 gives dy 10 and a height change of -10 << 15 = -327680.
		int dy = (short) (args[2] >> 16 & 0xFFFF) - pointerY;
		camera.adjustHeight(-dy << 15);
		cameraHeight = camera.cameraOffset[2];
		pointerX = args[2] & 0xFFFF;
		pointerY = args[2] >> 16;
		return 0;
	}

	@Override
	final int onHold(int[] args) {
		int dirX = -1;
		if (lastEventTime >= startTime) {
			startTime = args[3];
		}
		int dirY;
		if (args[1] == keyCodes[11]) {
			dirX = 0;
			dirY = 1;
		} else if (args[1] == keyCodes[10]) {
			dirY = -1;
			dirX = 0;
		} else if (args[1] == keyCodes[8]) {
			dirX = 1;
			dirY = 0;
		} else if (args[1] == keyCodes[9]) {
			dirY = 0;
		} else {
			dirX = 0;
			dirY = 0;
		}
		// At least one step per 30 time units held: holding for 95 units gives 3 steps, so delta
		// is 12 in x or 27 in y.
		int steps = (args[3] - startTime) / 30;
		if (steps == 0) {
			steps = 1;
		}
		int stepY = 9 * steps;
		int stepX = 4 * steps;
		delta[0] = stepX * dirX;
		delta[1] = dirY * stepY;
		delta[2] = 0;
		camera.adjustHeight(-dirX << 16);
		cameraHeight = camera.cameraOffset[2];
		return 0;
	}

	@Override
	final int onKey(int[] args) {
		lastEventTime = args[3];
		return 0;
	}
}
