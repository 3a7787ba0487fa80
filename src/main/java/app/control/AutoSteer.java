/*
 * Turns the player's pointer and key input into an aimed shot. A drag without a charge rotates the
 * camera and copies its yaw and pitch into world.stateB. Held keys charge power or change the
 * range and the cue offsets. A press on the overlay cue mark followed by a pull builds a charge in
 * stateB.cueVel.z, which fires through applyVelocity when it drops back under a low threshold
 * while armed. After each aim change castAimRay recasts the ray and refreshes the view, and
 * resetState rebuilds camera and aim for a new turn. After a keyboard-fired shot onKey sets stage
 * 0, onDefault steps it back to 3, and onHold and onKey act only at stage 3.
 */
package app.control;

import app.codec.BlockCoder;
import app.codec.Pair;

import java.nio.Buffer;

public final class AutoSteer extends SmoothTracker {
    /**
     * Holds the wall-clock start of stage 1 in onDefault. It is replaced by the milliseconds that
     * stage took once the orbit begins.
     */
    long stateStartTime;
    boolean paused;

    /**
     * lastCharge and lastChargeTime keep the unclamped charge and the input[3] timestamp of the
     * previous active drag. The firing slope in onDrag and onRelease runs from them to the current
     * values.
     */
    int lastCharge;
    int lastChargeTime;
    int heading;
    boolean aligned;
    /**
     * Camera move vector filled by the hold keys. The range keys pass it to camera.moveCamera, and
     * the offset keys subtract it from cueVel.x and cueVel.y.
     */
    int[] pendingDelta;
    /**
     * Camera position: sprite 0's x and z negated, with focusHeight as the middle element.
     */
    int[] targetOffset;
    int stepCount;
    Pair scratch;
    boolean firstRun;
    /**
     * Vertex data copied once from overlay frames 1 and 8 in onPress: four groups of three at
     * offsets 0, 8, 16 and 24, each shifted right by 6.
     */
    int[] samples;
    /**
     * Output of track.transformVertices. Elements 4 and 6 bound the pointer in x, and elements 1
     * and 5 bound it in y.
     */
    int[] thresholds;
    /**
     * castAimRay's steepening pass runs only while this is 0. resetState(true) and recenter set it
     * to 0.
     */
    int mode;
    int presetRange;
    /**
     * The cueVel.y value castAimRay restores before each cast. resetState captures it from stateB
     * and recenter zeroes it.
     */
    int savedPos;
    /**
     * True while a charge is under way. It is set by a press on the cue mark or by the charge key,
     * and cleared whenever a shot fires or is cancelled.
     */
    public boolean active;
    boolean fadeOut;
    boolean hasStarted;
    boolean needsReset;
    /**
     * Camera pitch kept between turns. Drags and holds copy camera.pitch into it, and resetState
     * writes it back to the camera.
     */
    int lastAngle;
    int cameraHeight;
    /**
     * Arms the shot. It is set once the charge passes the arming level (90000 on drag,
     * restingCharge + 212992 on hold), and it must be set for a drop below the low threshold, or a
     * key release, to fire.
     */
    boolean breaking;
    int optionFlags;
    int focusHeight;
    int phase;
    int releaseState;
    int idleFrames;
    int lastDelta;
    /**
     * The charge that cueVel.z returns to after a fired or cancelled shot, and the zero point that
     * the pull distance is measured from.
     */
    int restingCharge;

    AutoSteer() {
        this.pendingDelta = new int[3];
        this.targetOffset = new int[3];
        this.stepCount = 0;
        this.scratch = new Pair();
        this.firstRun = true;
        this.samples = new int[64];
        this.thresholds = new int[32];
        this.mode = 0;
        this.presetRange = 1024;
        this.savedPos = 0;
        this.active = false;
        this.hasStarted = false;
        this.needsReset = false;
        this.lastAngle = -3072;
        this.cameraHeight = 44040192;
        this.breaking = false;
        this.optionFlags = 0;
        this.focusHeight = 98304;
        this.phase = 1;
        this.releaseState = 0;
        this.idleFrames = 0;
        this.lastEventTime = 1;
        this.stage = 3;
        this.lastDelta = 50;
        this.startTime2 = 0;
        this.targetOffset[0] = 0;
        // This must come after focusHeight is assigned, or the focus height would start at 0.
        this.targetOffset[1] = this.focusHeight;
        this.targetOffset[2] = 0;
        this.restingCharge = 65536;
    }

    /**
     * Fires the shot with velocity v. It doubles v when stateB.flags bit 0 is set, clamps it to
     * 25165824, aims along the camera yaw, stores the result as stateB.strength, and returns the
     * charge to restingCharge before world.beginFrame starts the shot. All three callers call
     * world.saveState first. Example: v 15000000 with bit 0 set becomes 30000000, which is clamped
     * to 25165824.
     */
    private void applyVelocity(int v) {
        // Clamp to max cue velocity
        int max = 25165824;
        this.breaking = false;

        // Break shot doubles velocity
        if ((this.world.stateB.flags & 1) != 0) {
            v = v * 2;
            System.out.println("Break velocity " + v + " Max 25165824");
        }

        if (v > max) {
            v = max;
        }
        float power = v;
        System.out.println("Velocity in " + v);
        // The aim angle comes from camera.yaw rather than the stored angle. cuePos gets the pair
        // that fillSinCos produces for 262144 - angle - 65536; for example, yaw 0 gives an
        // argument of 196608.
        this.world.stateB.angle = camera.yaw;
        BlockCoder.fillSinCos(262144 - this.world.stateB.angle - 65536, this.scratch);
        this.world.stateB.cuePos.x = this.scratch.second;
        this.world.stateB.cuePos.z = this.scratch.first;
        this.world.stateB.cuePos.y = 0;
        this.world.stateB.strength = (int) power;
        this.world.markDirty();
        this.world.stateB.hitCount = 0;
        this.world.stateB.cueVel.z = this.restingCharge;
        this.needsReset = true;
        // Foul and pocket flags are cleared before beginFrame starts the new shot.
        this.world.foulPending = false;
        this.world.cueBallPocketed = false;
        this.world.beginFrame();
        this.world.cueVisible = false;
    }

    /**
     * Recasts the aim ray from cuePos along cueVel, stores the hit range in stateB.range, then
     * refreshes the world view and the game camera. The cast starts from range 1024 with cueVel.y
     * reset to savedPos. In mode 0, a range over 5120 lowers cueVel.y by twice the excess, not
     * below -24576, and casts once more. Example: savedPos 0 and a first range of 6120 give diff
     * 2000, cueVel.y -2000, then a second cast.
     */
    private void castAimRay() {
        if (!this.paused) {
            camera.locked = true;
        } else {
            camera.locked = false;
        }

        this.presetRange = 1024;
        this.world.stateB.range = this.presetRange;
        this.world.stateB.cueVel.y = this.savedPos;
        int range = this.world.castRay(this.world.stateB.cuePos, this.world.stateB.cueVel);
        if (this.mode == 0) {
            if (range - 5120 > 0) {
                int diff = (range - 5120) * 2;
                // Subtracts only while cueVel.y is still above -24576. The next check pulls any
                // overshoot back to that floor.
                if (this.world.stateB.cueVel.y > -24576) {
                    this.world.stateB.cueVel.y -= diff;
                }
                if (this.world.stateB.cueVel.y < -24576) {
                    this.world.stateB.cueVel.y = -24576;
                }
                this.world.stateB.range = this.presetRange;
                range = this.world.castRay(this.world.stateB.cuePos, this.world.stateB.cueVel);
            }
        }
        this.world.stateB.range = range;
        this.world.updateView();
        game.updateCamera();
        // locked is cleared here whatever the paused state set above.
        camera.locked = false;
    }

    @Override
    final int onPress(int[] input) {
        this.world.foulPending = false;
        this.world.cueBallPocketed = false;
        this.ready = true;
        super.onPress(input);
        if (!this.paused) {
            int rmax = 4;
            int[] marks = new int[]{0, 1, 2, 3};
            boolean pressedMark = false;
            // The vertex reads happen only on the first unpaused press; later presses reuse the
            // cached samples.
            if (this.firstRun) {
                this.firstRun = false;
                ((Buffer) game.overlay.frames[1].vertexBuffer).position(6);
                game.overlay.frames[1].vertexBuffer.get(this.samples, 0, 3);
                ((Buffer) game.overlay.frames[1].vertexBuffer).position(18);
                game.overlay.frames[1].vertexBuffer.get(this.samples, 8, 3);
                ((Buffer) game.overlay.frames[8].vertexBuffer).position(18);
                game.overlay.frames[8].vertexBuffer.get(this.samples, 16, 3);
                ((Buffer) game.overlay.frames[8].vertexBuffer).position(6);
                game.overlay.frames[8].vertexBuffer.get(this.samples, 24, 3);
                // All 32 leading entries are shifted, including the unused gaps between the four
                // groups.
                for (int i = 0; i < 32; i++) {
                    this.samples[i] = this.samples[i] >> 6;
                }
            }
            if (track.transformVertices(this.samples, marks, this.thresholds) >= rmax) {
                // The y bounds are mirrored against track.viewHeight before being compared with
                // pointerY; the x bounds are used as projected.
                this.thresholds[5] = track.viewHeight - this.thresholds[5];
                this.thresholds[1] = track.viewHeight - this.thresholds[1];
                if (this.pointerX <= this.thresholds[4] + 30
                        && this.pointerX >= this.thresholds[6] - 30
                        && this.pointerY <= this.thresholds[5] + 30
                        && this.pointerY >= this.thresholds[1] - 30) {
                    pressedMark = true;
                    this.aligned = false;
                }
            }
            this.active = pressedMark;
            if (this.active) {
                game.overlay.current = 1;
            }
        }
        return 0;
    }

    /**
     * Rebuilds camera and aim for a new turn. The camera moves to sprite 0 at focusHeight with the
     * stored angle, lastAngle and cameraHeight. Timers and flags return to their idle values, and
     * cuePos is recomputed from stateB.angle. With fullReset, mode and the cue offsets cueVel.x
     * and cueVel.y are also zeroed; otherwise the offsets carry over. It ends with castAimRay, so
     * stateB.range is recomputed before it returns.
     */
    final void resetState(boolean fullReset) {
        if (fullReset) {
            this.mode = 0;
        }
        this.breaking = false;
        super.reset();
        this.startTime2 = 0;
        this.stage = 3;
        camera.followShot = false;
        // The camera stays locked while it is repositioned and its matrix is uploaded, then it is
        // unlocked.
        camera.locked = true;
        this.world.getSpritePosition(0, this.targetOffset);
        this.targetOffset[0] *= -1;
        this.targetOffset[1] = this.focusHeight;
        this.targetOffset[2] *= -1;
        this.world.cueVisible = true;
        camera.setPosition(this.targetOffset);
        camera.yaw = this.world.stateB.angle;
        camera.pitch = this.lastAngle;
        // cameraHeight holds the zoom last captured by the rotate keys in onHold.
        camera.setHeight(this.cameraHeight);
        camera.updateMatrix();
        camera.uploadMatrix();
        this.active = false;
        this.needsReset = true;
        this.ready = false;
        camera.locked = false;
        this.idleFrames = 0;
        this.lastEventTime = 1;
        this.startTime = 0;
        camera.yaw = this.world.stateB.angle;
        camera.pitch = this.lastAngle;
        BlockCoder.prepareFrame();
        // cuePos is rebuilt from the stored angle in the same way as in onDrag, then normalised.
        BlockCoder.fillSinCos(262144 - this.world.stateB.angle - 65536, this.scratch);
        this.world.stateB.cuePos.x = this.scratch.second;
        this.world.stateB.cuePos.z = this.scratch.first;
        this.world.stateB.cuePos.y = 0;
        BlockCoder.normalizeVec2i(this.world.stateB.cuePos);
        if (fullReset) {
            this.world.stateB.cueVel.x = 0;
            this.world.stateB.cueVel.y = 0;
        }
        this.phase = 1;
        camera.pendingShots = 0;
        camera.modeChanged = true;
        game.needsRedraw = true;
        // savedPos must be captured before castAimRay, which casts from it.
        this.savedPos = this.world.stateB.cueVel.y;
        this.presetRange = this.world.stateB.range;
        castAimRay();
    }

    @Override
    final int onRelease(int[] input) {
        int i = 0;
        if (this.active) {
            // input[2] carries the pointer y in its upper 16 bits.
            int newY = input[2] >> 16;
            int diffY = this.pointerY - newY;
            i = this.restingCharge - (diffY << 13);
            this.world.stateB.cueVel.z = i;
            if (this.world.stateB.cueVel.z < 36384) {
                if (this.breaking) {

                    this.world.saveState();

                    int slope = this.lastCharge - i;
                    int run = input[3] - this.lastChargeTime;
                    int v;
                    // A drop within the same timestamp gets the maximum velocity instead of
                    // dividing by zero.
                    if (run == 0) {
                        v = 25165824;
                    } else {
                        // (slope << 7) + (slope << 8) is slope * 384. Example: lastCharge 200000,
                        // a charge of 30000 and a run of 50 give 170000 * 384 / 50 = 1305600.
                        v = (int) ((long) ((slope << 7) + (slope << 8)) / run);
                    }

                    // A drop that is too slow counts as no shot: the charge is put back without
                    // flagging a foul.
                    if (v < 256) {
                        game.overlay.current = 0;
                        this.ready = false;
                        this.active = false;
                        this.needsReset = true;
                        this.breaking = false;
                        this.world.stateB.cueVel.z = this.restingCharge;
                        this.releaseState = 0;
                        return 0;
                    }
                    applyVelocity(v);
                    this.active = false;
                    return 4;
                }
                this.world.stateB.cueVel.z = this.restingCharge;
            }
            // Reached when the charge stayed at or above 36384 or was never armed. The release is
            // flagged as a foul of type 14 and the charge is cleared.
            this.world.foulPending = true;
            this.world.stateB.foulType = 14;
            this.active = false;
            game.overlay.current = 0;
            this.ready = false;
            this.active = false;
            this.needsReset = true;
            this.breaking = false;
            // This overrides the restingCharge written above whenever the shot was not fired.
            this.world.stateB.cueVel.z = 131072;
            this.releaseState = 0;
        }
        i = super.onRelease(input);
        return i;
    }

    /**
     * Resets aim offsets and mode, then lowers lastAngle by the range castAimRay stores. The
     * order matters because that range comes from castAimRay.
     */
    public final void recenter() {
        BlockCoder.fillSinCos(262144 - this.world.stateB.angle - 65536, this.scratch);
        this.world.stateB.cuePos.x = this.scratch.second;
        this.world.stateB.cuePos.z = this.scratch.first;
        this.world.stateB.cuePos.y = 0;
        BlockCoder.normalizeVec2i(this.world.stateB.cuePos);
        this.world.stateB.cueVel.x = 0;
        this.world.stateB.cueVel.y = 0;
        // With savedPos at 0, castAimRay starts its cast with cueVel.y at 0.
        this.savedPos = 0;
        this.mode = 0;
        castAimRay();
        this.lastAngle -= this.world.stateB.range;
    }

    @Override
    final int onDrag(int[] input) {
        int i = 0;
        if (!this.active) {
            camera.locked = true;
            super.onDrag(input);
            // The camera yaw drives the aim angle, and the elevation is copied into lastAngle.
            this.lastAngle = camera.pitch;
            this.world.stateB.angle = camera.yaw;
            BlockCoder.fillSinCos(262144 - this.world.stateB.angle - 65536, this.scratch);
            this.world.stateB.cuePos.x = this.scratch.second;
            this.world.stateB.cuePos.z = this.scratch.first;
            this.world.stateB.cuePos.y = 0;
            BlockCoder.normalizeVec2i(this.world.stateB.cuePos);
            camera.locked = false;
            castAimRay();
        } else {
            int newY = input[2] >> 16;
            int diffY = this.pointerY - newY;
            boolean clamped = false;
            // target is stored as lastCharge below before clamping, so the slope uses the unclamped
            // pull.
            int target = this.restingCharge - (diffY << 13);
            if (target < 65536) {
                clamped = true;
                this.world.stateB.cueVel.z = 65536;
            } else {
                this.world.stateB.cueVel.z = target;
            }
            if (this.world.stateB.cueVel.z > 90000) {
                this.breaking = true;
            }
            // clamped is the deciding term; after the floor above, cueVel.z itself is not below
            // 65536.
            if (clamped | (this.world.stateB.cueVel.z < 65536)) {
                if (this.breaking) {
                    this.breaking = false;
                    this.world.saveState();

                    int slope = this.lastCharge - target;
                    int run = input[3] - this.lastChargeTime;
                    int v;
                    if (run == 0) {
                        v = 25165824;
                    } else {
                        // Example: lastCharge 100000, a target of 60000 and 20 time units between
                        // events give 40000 * 384 / 20 = 768000.
                        v = (int) ((long) ((slope << 7) + (slope << 8)) / run);
                    }

                    if (v < 256) {
                        game.overlay.current = 0;
                        this.ready = false;
                        this.active = false;
                        this.needsReset = true;
                        this.breaking = false;

                        this.world.stateB.cueVel.z = this.restingCharge;
                        this.releaseState = 0;
                        return 0;
                    }
                    applyVelocity(v);
                    this.active = false;
                    return 4;
                }
                this.world.stateB.cueVel.z = 131072;
            }
            this.lastCharge = target;
            this.lastChargeTime = input[3];
        }
        return i;
    }

    /**
     * Aims at the first sprite among 1 to 15 whose flag is not 16, taking the angle from sprite 0
     * toward it and pointing targetOffset at sprite 0. If every one has flag 16, the index reaches
     * 16 and nothing changes. The angle is fixedDivide(dz, dx), scaled by 400 and then 628 with
     * multiplyFixed. It is shifted by 131072 (sign chosen by dx) when dz is positive, then wrapped
     * into 0..262143. Unlike findBestTarget, it does not compare distances.
     */
    final void alignHeading() {
        int index = 1;
        while (index < 16 && this.world.getSpriteFlag(index) == 16) {
            index++;
        }
        if (index != 16) {
            int[] origin = new int[3];
            int[] target = new int[3];
            this.world.getSpritePosition(0, origin);
            this.world.getSpritePosition(index, target);
            int dx = origin[0] - target[0];
            int dz = origin[2] - target[2];
            int angle = BlockCoder.fixedDivide(dz, dx);
            angle = BlockCoder.multiplyFixed(BlockCoder.multiplyFixed(angle, 400), 628);
            if (dz > 0) {
                angle += dx >= 0 ? 131072 : -131072;
            }
            if (angle < 0) {
                angle += 262144;
            }
            angle &= 262143;
            this.heading = angle;
            this.world.stateB.angle = this.heading;
            this.targetOffset[0] = -origin[0];
            this.targetOffset[1] = this.focusHeight;
            this.targetOffset[2] = -origin[2];
        }
    }

    @Override
    final int onHold(int[] input) {
        if (this.stage == 3) {
            int dir = -1;
            if (this.startTime2 == 0) {
                this.startTime2 = input[3];
            }
            // A foul flagged by a cancelled release is cleared by the next held key at stage 3.
            if (this.world.foulPending) {
                this.world.foulPending = false;
                game.needsRedraw = true;
                this.world.stateB.hitCount = 0;
            }
            if (input[1] == this.keyCodes[16]) {
                this.phase = 1;
                this.active = true;
                if (this.lastEventTime >= this.startTime) {
                    this.startTime = input[3];
                    camera.pendingShots = 2;
                    camera.modeChanged = true;
                }
                // lastDelta is the gap since the previous hold event. The first event after a
                // release has startTime2 just set to now, which gives 0.
                int elapsed = input[3] - this.startTime2;
                if (elapsed == 0) {
                    this.lastDelta = 0;
                } else {
                    this.lastDelta = elapsed;
                }
                this.startTime2 = input[3];
                camera.orbiting = true;
                camera.redrawNeeded = false;
                camera.followCue = false;
                // Growth speeds up with hold time. Example: 100 since startTime and a gap of 20
                // add 100 * 30 + 20 * 300 = 9000.
                this.world.stateB.cueVel.z += ((this.startTime2 - this.startTime) * 30) + (this.lastDelta * 300);
                if (this.world.stateB.cueVel.z >= 1657944) {
                    this.world.stateB.cueVel.z = 1657944;
                }
                // With the default restingCharge of 65536, the break arms above 278528.
                if (this.world.stateB.cueVel.z > this.restingCharge + 212992) {
                    this.breaking = true;
                }
                game.hintMode = 3;
            } else if (input[1] == this.keyCodes[12] || input[1] == this.keyCodes[13]) {
                if (this.lastEventTime >= this.startTime) {
                    this.startTime = input[3];
                }
                if (input[1] == this.keyCodes[12]) {
                    dir = 1;
                } else if (input[1] == this.keyCodes[13]) {
                    dir = -1;
                }
                // The height moves by 65536 per event, opposite to dir. ticks, which is at least
                // 1, goes only into pendingDelta[1].
                int ticks = (input[3] - this.startTime) / 30;
                if (ticks == 0) {
                    ticks = 1;
                }
                int deltaAngle = dir * (ticks * 4);
                this.pendingDelta[1] = deltaAngle;
                this.pendingDelta[2] = 0;
                camera.locked = true;
                camera.adjustHeight(-dir << 16);
                this.cameraHeight = camera.cameraOffset[2];
                camera.locked = false;
            } else if (input[1] == this.keyCodes[22] || input[1] == this.keyCodes[23]) {
                if (this.lastEventTime >= this.startTime) {
                    this.startTime = input[3];
                }
                int elapsed = input[3] - this.startTime;
                if (input[1] == this.keyCodes[22]) {
                    dir = -1;
                } else if (input[1] == this.keyCodes[23]) {
                    dir = 1;
                }
                // Range steps grow by 100 per 40 units held. Example: 200 held gives 5 ticks, so
                // key 23 lowers the range by 500 and key 22 raises it, kept within 0 to 69120.
                int ticks = elapsed / 40;
                if (ticks == 0) {
                    ticks = 1;
                }
                int deltaRange = dir * (ticks * 100);
                this.world.stateB.range -= deltaRange;
                if (this.world.stateB.range < 0) {
                    this.world.stateB.range = 0;
                }
                if (this.world.stateB.range > 69120) {
                    this.world.stateB.range = 69120;
                }
                camera.orbiting = true;
                this.pendingDelta[0] = 0;
                this.pendingDelta[1] = 0;
                this.pendingDelta[2] = 0;
                camera.locked = true;
                camera.moveCamera(this.pendingDelta);
                camera.locked = false;
            } else if (input[1] == this.keyCodes[18]
                    || input[1] == this.keyCodes[19]
                    || input[1] == this.keyCodes[20]
                    || input[1] == this.keyCodes[21]) {
                if (this.lastEventTime >= this.startTime) {
                    this.startTime = input[3];
                }
                int elapsed = input[3] - this.startTime;
                camera.orbiting = true;
                int dirX = 0;
                int dirZ = 0;
                if (input[1] == this.keyCodes[19]) {
                    dirX = 1;
                    dirZ = 0;
                } else if (input[1] == this.keyCodes[18]) {
                    dirX = -1;
                    dirZ = 0;
                } else if (input[1] == this.keyCodes[20]) {
                    dirX = 0;
                    dirZ = 1;
                } else if (input[1] == this.keyCodes[21]) {
                    dirX = 0;
                    dirZ = -1;
                }
                // Offset steps are 100 per 50 units held, and at least 100. Keys 19 and 20 lower
                // cueVel.x and cueVel.y, and keys 18 and 21 raise them.
                int ticks = elapsed / 50;
                if (ticks == 0) {
                    ticks = 1;
                }
                int stepX = ticks * 100;
                int stepZ = ticks * 100;
                this.pendingDelta[0] = stepX * dirX;
                this.pendingDelta[1] = 0;
                this.pendingDelta[2] = dirZ * stepZ;
                this.world.stateB.cueVel.x -= this.pendingDelta[0];
                // Each offset is capped so that, together with the other, it stays inside the
                // circle of squared radius 2415919104, less a margin of 16. The x cap uses y
                // before y moves, and the y cap uses the already-clamped x.
                int maxX = BlockCoder.sqrtFixed(BlockCoder.subtractLong(2415919104L, BlockCoder.squareFixed(this.world.stateB.cueVel.y))) - 16;
                if (this.world.stateB.cueVel.x < 0) {
                    if (maxX <= -this.world.stateB.cueVel.x) {
                        this.world.stateB.cueVel.x = -maxX;
                    }
                } else if (maxX <= this.world.stateB.cueVel.x) {
                    this.world.stateB.cueVel.x = maxX;
                }
                this.world.stateB.cueVel.y -= this.pendingDelta[2];
                int maxZ = BlockCoder.sqrtFixed(BlockCoder.subtractLong(2415919104L, BlockCoder.squareFixed(this.world.stateB.cueVel.x))) - 16;
                if (this.world.stateB.cueVel.y < 0) {
                    if (maxZ <= -this.world.stateB.cueVel.y) {
                        this.world.stateB.cueVel.y = -maxZ;
                    }
                } else if (maxZ <= this.world.stateB.cueVel.y) {
                    this.world.stateB.cueVel.y = maxZ;
                }
                BlockCoder.sqrtFixed(BlockCoder.subtractLong(4294967296L,
                        BlockCoder.sumSquares(BlockCoder.squareFixed(this.world.stateB.cueVel.x),
                                BlockCoder.squareFixed(this.world.stateB.cueVel.y))));
                // spin is recomputed from the two offsets, and the charge is kept at least 32768
                // above it.
                this.world.stateB.spin = BlockCoder.sqrtFixed(BlockCoder.subtractLong(4294967296L,
                        BlockCoder.sumSquares(BlockCoder.squareFixed(this.world.stateB.cueVel.x),
                                BlockCoder.squareFixed(this.world.stateB.cueVel.y))));
                int zFloor = this.world.stateB.spin + 32768;
                if (zFloor >= this.world.stateB.cueVel.z) {
                    this.world.stateB.cueVel.z = zFloor;
                }
            } else if (this.phase == 1) {
                camera.locked = true;
                super.onHold(input);
                camera.locked = false;
                this.world.stateB.angle = camera.yaw;
                this.lastAngle = camera.pitch;
                BlockCoder.fillSinCos(262144 - this.world.stateB.angle - 65536, this.scratch);
                this.world.stateB.cuePos.x = this.scratch.second;
                this.world.stateB.cuePos.z = this.scratch.first;
                this.world.stateB.cuePos.y = 0;
                BlockCoder.normalizeVec2i(this.world.stateB.cuePos);
            }
        }
        return 0;
    }

    /**
     * Points the aim at the nearest sprite whose flag is not 16. Under gameType 2, the scan covers
     * 1..7 when the next index equals targetBall, and 9..15 otherwise.
     */
    final void findBestTarget() {
        int i;
        int[] origin;
        int[] target;
        int minDist;
        int bestId;
        origin = new int[3];
        target = new int[3];
        minDist = Integer.MAX_VALUE;
        bestId = 0;
        int scanStart;
        int scanEnd;
        if (this.world.gameType == 2) {
            int next = this.world.stateB.currentPlayer + 1;
            if (next == this.world.stateB.targetBall) {
                scanStart = 1;
                scanEnd = 8;
            } else {
                scanStart = 9;
                scanEnd = 16;
            }
            if (this.world.hasMatch()) {
                // bestId 8 is kept only if no scanned sprite qualifies, since any candidate's
                // distance beats Integer.MAX_VALUE.
                bestId = 8;
            }
        } else {
            scanStart = 1;
            scanEnd = 16;
        }
        i = scanStart;
        while (i < scanEnd) {
            if (this.world.getSpriteFlag(i) != 16) {
                this.world.getSpritePosition(0, origin);
                this.world.getSpritePosition(i, target);
                int dx = origin[0] - target[0];
                int dz = origin[2] - target[2];
                // score is the distance from sprite 0 in the x-z plane.
                int score = BlockCoder.sqrtFixed(BlockCoder.sumSquares(BlockCoder.squareFixed(dx), BlockCoder.squareFixed(dz)));
                if (score < minDist) {
                    bestId = i;
                    minDist = score;
                }
            }
            i++;
        }
        // With no candidate and no match preset, the aim is left unchanged.
        if (bestId != 0) {
            this.world.getSpritePosition(0, origin);
            this.world.getSpritePosition(bestId, target);
            int dx = origin[0] - target[0];
            int dz = origin[2] - target[2];
            int angle = BlockCoder.fixedDivide(dz, dx);
            angle = BlockCoder.multiplyFixed(BlockCoder.multiplyFixed(angle, 400), 628);
            if (dz > 0) {
                angle += dx >= 0 ? 131072 : -131072;
            }
            if (angle < 0) {
                angle += 262144;
            }
            angle &= 262143;
            this.heading = angle;
            this.world.stateB.angle = this.heading;
            this.world.getSpritePosition(0, this.targetOffset);
            this.targetOffset[0] *= -1;
            this.targetOffset[1] = this.focusHeight;
            this.targetOffset[2] *= -1;
        }
    }

    @Override
    final int onKey(int[] input) {
        if (this.stage == 3) {
            super.onKey(input);
            // startTime2 is zeroed so the next hold measures its first gap from that event.
            this.startTime2 = 0;
            game.hintMode = 0;
            this.lastEventTime = input[3];
            camera.orbiting = false;

            if (!this.active) {
                if (camera.pendingShots != 0) {
                    camera.modeChanged = true;
                }
                camera.pendingShots = 0;

            } else {
                camera.followShot = false;
                camera.followCue = true;
                camera.redrawNeeded = true;
                if(this.breaking){

                    camera.followShot = true;
                    int bonus = this.world.stateB.cueVel.z / 384;
                    this.world.saveState();

                    applyVelocity(bonus * bonus);
                    this.ready = false;
                    this.active = false;
                    this.needsReset = true;
                    this.breaking = false;
                    this.world.cueVisible = false;
                    camera.followCue = true;
                    camera.redrawNeeded = true;
                    this.world.stateB.cueVel.z = this.restingCharge;
                    this.releaseState = 0;
                    camera.orbiting = false;

                    this.world.passTurn();
                    this.stepCount = 0;
                    this.stage = 0;
                    return 0;
                }

                camera.pendingShots = 0;
                camera.modeChanged = true;
                this.ready = false;
                this.active = false;
                this.needsReset = true;
                this.breaking = false;
                if (this.phase != 2) {
                    this.world.stateB.cueVel.z = this.restingCharge;
                }
                this.releaseState = 0;
                camera.orbiting = false;
            }
        }
        return 0;
    }

    @Override
    final int onDefault(int[] input) {
        int i = 0;
        switch (this.stage) {
            case 0:
                camera.followCue = true;
                this.stepCount++;
                // onKey resets stepCount to 0 when it fires, so stage 1 begins on the second call.
                if (this.stepCount == 2) {
                    camera.pendingShots = 3;
                    game.hintMode = 1;
                    this.stage = 1;
                    this.stateStartTime = System.currentTimeMillis();
                }
                break;
            case 1:
                camera.redrawNeeded = true;
                if (this.world.tryFinish() == 1) {
                    camera.modeChanged = true;
                    game.needsRedraw = true;
                    camera.pendingShots = 1;
                    this.stage = 2;
                    this.world.beginOrbit();
                    camera.orbiting = true;
                    this.world.cueVisible = true;
                    this.stateStartTime = System.currentTimeMillis() - this.stateStartTime;
                    break;
                }
                break;
            case 2:
                if (this.world.advanceOrbit() == 1) {
                    this.world.cueVisible = false;
                    this.stage = 3;
                    return 4;
                }
                camera.orbiting = true;
                this.world.cueVisible = true;
                break;
        }
        return i;
    }
}
