/*
 * Plays the computer's shot as a stage machine driven by onDefault. Stage 0 loads fixed start
 * values into world.stateB and starts the search. Stage 1 waits out delayTicks, then polls
 * world.think until it returns 1 and stores the chosen power. Stage 2, taken only when
 * stateB.flags bit 1 is set, polls computeSearchCenter, then stage 3 polls adjustView and stage 4
 * polls advanceOrbit. Stage 5 records the elapsed time and returns 4, and every other call recasts
 * the aim ray and refreshes view and camera. setPending and the two result methods return 16385
 * with no other effect.
 */
package app.control;

public final class ShotState extends Group {
    int decideX;
    int decideY;
    /**
     * Set when stage 0 starts. Stage 1 prints the think time from it, and stage 5 stores the time
     * since it in game.lastShotTime, so that value covers the orbit too.
     */
    long decideStart;
    /**
     * Camera focus for the table-end view; side is the yaw of that end (0 or 131072).
     */
    int[] position;
    int side;
    int skill;
    /**
     * Calls to wait in stage 1 before thinking: 2 when stateB.flags bit 0 is set, else 0.
     */
    int delayTicks;
    /**
     * The world.thinkStep seen on the previous think call; the camera redraws only when it
     * changes.
     */
    int lastFrame;

    ShotState() {
        this.position = new int[3];
        this.delayTicks = 0;
        this.lastFrame = 0;
    }

    @Override
    final int setPending(int opcode) {
        return 16385;
    }

    @Override
    final int onDefault(int[] input) {
        int i = 0;
        switch (this.stage) {
            case 0:
                this.world.cueVisible = false;
                this.world.stateB.ballPos.x = 0;
                this.world.stateB.ballPos.y = 0;
                this.world.stateB.ballPos.z = -1073741824;
                this.world.stateB.ballVel.x = -1073741824;
                this.world.stateB.ballVel.y = 0;
                this.world.stateB.ballVel.z = 0;
                this.world.stateB.targetPos.x = 0;
                this.world.stateB.targetPos.y = -1073741824;
                this.world.stateB.targetPos.z = 0;
                this.world.stateB.cuePos.x = 0;
                this.world.stateB.cuePos.z = 0;
                this.world.stateB.angle = 0;
                this.world.stateB.range = 768;
                this.world.stateB.cueVel.x = 0;
                this.world.stateB.cueVel.y = 0;
                this.world.stateB.cueVel.z = 131072;
                this.world.stateB.spin = 4096;
                this.stage = 1;
                this.decideStart = System.currentTimeMillis();
                this.world.beginSearch();
                camera.modeChanged = true;
                camera.pendingShots = 1;
                this.lastFrame = 0;
                game.needsRedraw = true;
                game.hintMode = 2;
                if ((this.world.stateB.flags & 1) != 0) {
                    this.delayTicks = 2;
                    System.out.println("Setting break delay");
                    break;
                }
                this.delayTicks = 0;
                break;
            case 1:
                if (this.delayTicks > 0) {
                    // On the last delay tick, the hint and pendingShots are set as for a call that
                    // is still thinking.
                    if (this.delayTicks == 1) {
                        game.hintMode = 2;
                        camera.pendingShots = 3;
                    }
                    camera.redrawNeeded = true;
                    this.delayTicks--;
                } else {
                    if (this.world.think() == 1) {
                        int decideTime = (int) (System.currentTimeMillis() - this.decideStart);
                        System.out.println("Shot Decide time " + decideTime);
                        this.world.stateB.strength = this.world.activeCurve.power;
                        this.world.saveState();
                        this.world.beginFrame();
                        this.world.cameraB = this.world.cameraA;
                        this.world.resetCenter();
                        this.world.syncCamera();
                        // Flags bit 1 routes through the search-centre stage with a score update;
                        // otherwise the heading is computed directly.
                        if ((this.world.stateB.flags & 2) != 0) {
                            this.stage = 2;
                            this.world.updateScore();
                        } else {
                            this.stage = 3;
                            this.world.computeHeading();
                        }
                        camera.pendingShots = 1;
                        camera.modeChanged = true;
                    } else {
                        game.hintMode = 2;
                        camera.pendingShots = 3;
                    }
                    camera.redrawNeeded = this.world.thinkStep != this.lastFrame;
                    this.lastFrame = this.world.thinkStep;
                }
                this.world.cueVisible = false;
                break;
            case 2:
                camera.followCue = true;
                if (this.world.computeSearchCenter() == 1) {
                    this.stage = 3;
                    this.world.computeHeading();
                }
                this.world.cueVisible = false;
                break;
            case 3:
                if (this.world.adjustView() == 1) {
                    this.stage = 4;
                    this.world.beginOrbit();
                }
                camera.orbiting = true;
                this.world.cueVisible = true;
                break;
            case 4:
                if (this.world.advanceOrbit() == 1) {
                    this.stage = 5;
                    this.world.foulPending = false;
                    game.needsRedraw = true;
                }
                camera.orbiting = true;
                this.world.cueVisible = true;
                break;
            case 5:
                this.world.cameraB = this.world.cameraA;
                game.lastShotTime = (int) (System.currentTimeMillis() - this.decideStart);
                this.world.cueVisible = false;
                camera.orbiting = false;
                return 4;
            // Stage 6 restarts the orbit with the cue hidden.
            case 6:
                this.stage = 4;
                this.world.beginOrbit();
                this.world.cueVisible = false;
                break;
        }
        // Runs after the stage switch, so any stage change made above is already reflected in the
        // cast and the view.
        this.world.stateB.range = this.world.castRay(this.world.stateB.cuePos, this.world.stateB.cueVel);
        this.world.updateView();
        game.updateCamera();
        camera.locked = false;
        return i;
    }

    @Override
    final int defaultResult(int[] input) {
        return 16385;
    }

    @Override
    final int fallbackResult(int[] input) {
        return 16385;
    }
}
