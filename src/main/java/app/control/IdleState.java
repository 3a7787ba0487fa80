/*
 * Polls the world between turns. onDefault returns a code from tryCommit, or from checkTimeout
 * when active is set, and a timeout result of -1 first calls restoreAfterShot. setPending,
 * defaultResult and fallbackResult each drain the world's pending queue and return 16385.
 */
package app.control;

public final class IdleState extends Group {
    /**
     * Selects the check used in onDefault; this class only initialises it to false.
     */
    boolean active = false;

    IdleState() {
    }

    @Override
    final int setPending(int opcode) {
        this.world.drainPending();
        return 16385;
    }

    @Override
    final int onDefault(int[] input) {
        int i = 0;
        camera.followShot = true;

        // When active, the timeout check replaces the commit check
        if (!this.active) {
            // active selects which world check runs. -1 maps to 5, 1 maps to 3, and 0 or any other
            // value maps to 0.
            switch (this.world.tryCommit()) {
                case -1:
                    i = 5;
                    break;
                case 1:
                    i = 3;
                    break;
                case 0:
                    break;
            }
        } else {
            switch (this.world.checkTimeout()) {
                case -1:
                    this.world.restoreAfterShot();
                    i = 5;
                    break;
                case 1:
                    i = 3;
                    break;
                case 0:
                    break;
            }
        }
        return i;
    }

    @Override
    final int defaultResult(int[] input) {
        this.world.drainPending();
        return 16385;
    }

    @Override
    final int fallbackResult(int[] input) {
        this.world.drainPending();
        return 16385;
    }
}
