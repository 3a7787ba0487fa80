/*
 * Runs a deterministic pool table in integer fixed point. setTable lays out the cushion segments,
 * the jaw segments, their end points and the pocket capture circles. setBall, place, rack and spot
 * put balls down, and strike launches ball 0 and resets the shot log. advance or step then repeats
 * fixed steps: cloth friction for every ball, then move sweeps all balls to the earliest contact
 * and resolves it with collide or bounce, then capture drops balls into pockets and separate mends
 * overlaps. The log fields and the sound buffer are written as contacts happen. castRay and
 * cueElevation only read the layout, and copyFrom clones the whole state into another instance.
 */
package app.codec;

/**
 * The table and ball
 * simulation that BlockCoder delegates to. It holds the cloth, cushions, pocket jaws and pockets
 * for a table of the given half sizes, sixteen balls, the cue strike, fixed time steps with
 * collisions, the shot's event log and sounds, and the queries of the controls and the aim aid.
 * A second instance serves as the spare set (aim-aid prediction, replay): see copyFrom.
 *
 * Units: lengths are 16.16 inches, x across the table and y along it, origin at the centre, the
 * kitchen at -y. Speeds are 16.16 in/s. Spins are the surface speeds R*omega in 16.16 in/s (sx, sy
 * about the table axes, sz about the vertical). Unit vectors are 2.30, angles 262144 units a turn.
 * One step is 1/1024 s. Only integer arithmetic moves the balls, so the same shot from the same
 * layout always ends bit for bit the same way.
 */
public final class BallTable {
   /**
    * Ball masks use 1 << i, so all sixteen balls fit in one int mask.
    */
   public static final int BALLS = 16;
   /** Ball radius, 1.125 in. */
   public static final int RADIUS = 73728;
   /**
    * Positions keep 10 more fraction bits than velocities (posX, posY), so a velocity of v moves a
    * ball by exactly v position units per step.
    */
   public static final int STEPS_PER_SECOND = 1024;
   /** Fastest launch speed, 384 in/s. */
   public static final int MAX_SPEED = 25165824;
   /** Per-ball flag of getFlag: the ball is off the table. */
   public static final int POCKETED = 16;
   /** Motion flags of getMotion. */
   public static final int AT_REST = 1;
   /**
    * Each motion state is its own bit, so tests such as motion & (SLIDING | ROLLING) work.
    */
   public static final int SPINNING = 2;
   public static final int SLIDING = 4;
   public static final int ROLLING = 8;
   public static final int IN_POCKET = 16;
   /** Sound kinds, the AudioMixer slots: 0 ball, 1 cue, 2 rail, 3 pocket. */
   public static final int SOUND_BALL = 0;
   public static final int SOUND_CUE = 1;
   public static final int SOUND_RAIL = 2;
   public static final int SOUND_POCKET = 3;
   /** Ray cast results in hit[0]. */
   public static final int HIT_NONE = 0;
   public static final int HIT_BALL = 1;
   public static final int HIT_RAIL = 2;
   public static final int HIT_POCKET = 3;

   // Cloth, per step (1/1024 s), 16.16 in/s. Sliding: mu 0.2 of g = 386.09 in/s^2; the ball loses
   // SLIDE_DECEL of speed and gains SLIDE_SPIN (5/2 of it) of spin, so the slip falls by SLIDE_SLIP.
   static final int SLIDE_DECEL = 4942;
   static final int SLIDE_SPIN = 12355;
   static final int SLIDE_SLIP = SLIDE_DECEL + SLIDE_SPIN;
   /** Rolling resistance, mu 0.02 (7.7 in/s^2). */
   static final int ROLL_DECEL = 494;
   /** Decay of the spin about the vertical, 25 in/s^2. */
   static final int TWIST_DECEL = 1600;
   // Restitution and cushion friction, 16.16 fractions.
   static final int BALL_BOUNCE = 62259;
   /**
    * BALL_BOUNCE is about 0.95, RAIL_BOUNCE 0.75 and RAIL_GRIP about 0.2.
    */
   static final int RAIL_BOUNCE = 49152;
   static final int RAIL_GRIP = 13107;
   // Pockets, 16.16 inches. Corner jaw points sit CORNER_JAW from the corner along each rail
   // (mouth 4.6 in); the jaws run 1.75 in out along the pocket's axis, closing in by 0.25 in.
   static final int CORNER_JAW = 212992;
   static final int JAW_RUN = 92682;
   static final int JAW_RISE = 69514;
   static final int CORNER_DEPTH = 22938;
   /**
    * Corner pocket centres sit CORNER_DEPTH (0.35 in) beyond both cushion lines; the capture
    * radius is 1.6 in.
    */
   static final int CORNER_CAPTURE = 104858;
   // Side jaw points SIDE_JAW either side of the middle (mouth 5.25 in), jaws 1.25 in deep closing
   // in by 0.2 in; the capture circle sits 0.9 in behind the cushion line.
   static final int SIDE_JAW = 172032;
   static final int SIDE_RUN = 81920;
   static final int SIDE_TUCK = 13107;
   static final int SIDE_DEPTH = 58982;
   /**
    * SIDE_DEPTH is 0.9 in and SIDE_CAPTURE 1.5 in.
    */
   static final int SIDE_CAPTURE = 98304;
   /** Gap left between racked balls, 1/512 in. */
   static final int RACK_GAP = 128;
   // Cue stick for the elevation: the radius near the tip, and the height of the rail top, which
   // the cushion reaches 1 in behind its nose.
   static final int STICK_RADIUS = 19661;
   static final int RAIL_TOP = 98304;
   /**
    * STICK_RADIUS is 0.3 in, RAIL_TOP 1.5 in.
    */
   static final int RAIL_SETBACK = 65536;
   /** Collisions resolved in one step at most; a shot is stopped after a minute. */
   static final int MAX_EVENTS = 64;
   /**
    * 61440 steps is 60 s at 1024 steps a second.
    */
   public static final int MAX_STEPS = 61440;
   /** sqrt(3)/2 and 1/sqrt(2) in 2.30. */
   static final long ROW_FACTOR = 929887697L;

   /**
    * Only setTable rebuilds the rails, jaws and pockets from these, so writing them directly
    * leaves the geometry stale.
    */
   public int halfWidth;
   public int halfLength;
   /** Cushions 0-5 (end rails -y, +y; side rails +x low, high; -x low, high), jaws 6-17. */
   final Segment[] rails = new Segment[18];
   /**
    * Normals are 2.30 units (-dy, dx)/length of the segment from start to end, so their sign is
    * not tied to the playing side; sweepRail, bounce and separate flip or sign them by the ball's
    * side. railLength is in 16.16.
    */
   final int[] railNx = new int[18];
   final int[] railNy = new int[18];
   final int[] railLength = new int[18];
   /** Jaw points and jaw ends, the convex corners of the cushion line. */
   final int[] cornerX = new int[24];
   final int[] cornerY = new int[24];
   /** Pocket centres, numbered as the callers do: 0 (+W,-L) 1 (-W,-L) 2 (+W,+L) 3 (-W,+L) 4 (+W,0) 5 (-W,0). */
   final Entry[] pockets = new Entry[6];
   /**
    * The radius of each pocket's capture circle, 16.16 inches.
    */
   final int[] pocketRadius = new int[6];

   // Balls. Positions are in 1/1024 of a 16.16 unit (2^-26 in), so one step moves a ball by
   // exactly its velocity.
   final long[] posX = new long[BALLS];
   final long[] posY = new long[BALLS];
   final int[] velX = new int[BALLS];
   final int[] velY = new int[BALLS];
   final int[] spinX = new int[BALLS];
   final int[] spinY = new int[BALLS];
   final int[] spinZ = new int[BALLS];
   /**
    * Cached length of (velX, velY). cloth, strike and wake refresh it after every change, and move
    * divides by it to get the direction, so it must never go stale.
    */
   final int[] speed = new int[BALLS];
   /**
    * 0 while the ball is on the table, POCKETED once it is off; every loop skips flagged balls.
    */
   final int[] flag = new int[BALLS];
   final int[] motion = new int[BALLS];

   // The shot's event log, cleared by strike and clearLog.
   /** First ball the cue ball touched, or -1. */
   public int firstHit;
   /** Balls that touched a cushion, and those that did so after the first contact. */
   public int railMask;
   /**
    * railMaskAfterHit only gains balls once firstHit is set.
    */
   public int railMaskAfterHit;
   /** For each ball, the mask of balls it touched. */
   public final int[] hitMask = new int[BALLS];
   /** Balls pocketed, in order, with their pockets. */
   public int pocketMask;
   public int pocketCount;
   public final int[] pocketBall = new int[BALLS];
   public final int[] pocketHole = new int[BALLS];
   /** Steps since the strike. */
   public int stepCount;

   // Sounds since the last clearSounds: kind, step and volume (0..65536, full at 384 in/s).
   public boolean silent;
   /**
    * The buffer holds 32 sounds; once full, later ones are dropped until clearSounds.
    */
   public int soundCount;
   public final int[] soundKind = new int[32];
   public final int[] soundStep = new int[32];
   public final int[] soundVolume = new int[32];

   /**
    * hitKind and hitIndex are outputs of sweepWalls, read right after each call by move and
    * castRay; every call overwrites them.
    */
   private int hitKind;
   private int hitIndex;

   /**
    * No geometry is built here: with halfWidth 0, fits refuses every spot until setTable runs.
    */
   public BallTable() {
      for(int k = 0; k < 18; ++k) {
         this.rails[k] = new Segment();
      }

      for(int p = 0; p < 6; ++p) {
         this.pockets[p] = new Entry();
      }

      this.clear();
   }

   /**
    * Builds the cushions, jaws and pockets for a bed of the given half sizes (16.16 inches, to the
    * cushion noses).
    */
   public final void setTable(int halfWidth, int halfLength) {
      // Cushions stop CORNER_JAW short of each corner and SIDE_JAW either side of the middle; the
      // gaps are the pocket mouths, edged by the jaws. The jaw starts coincide with the cushion
      // ends.
      int w = halfWidth;
      int l = halfLength;
      this.halfWidth = w;
      this.halfLength = l;
      this.setRail(0, -w + CORNER_JAW, -l, w - CORNER_JAW, -l);
      this.setRail(1, -w + CORNER_JAW, l, w - CORNER_JAW, l);
      this.setRail(2, w, -l + CORNER_JAW, w, -SIDE_JAW);
      this.setRail(3, w, SIDE_JAW, w, l - CORNER_JAW);
      this.setRail(4, -w, -l + CORNER_JAW, -w, -SIDE_JAW);
      this.setRail(5, -w, SIDE_JAW, -w, l - CORNER_JAW);

      for(int p = 0; p < 6; ++p) {
         // For example p = 0 gives (sx, sy) = (1, -1), p = 3 gives (-1, 1) and p = 5 gives (-1,
         // 0), which matches the pocket numbering.
         int sx = (p & 1) == 0 ? 1 : -1;
         int sy = p < 2 ? -1 : (p < 4 ? 1 : 0);
         Entry pocket = this.pockets[p];
         pocket.index = p;
         if (sy != 0) {
            pocket.position.x = sx * (w + CORNER_DEPTH);
            pocket.position.y = sy * (l + CORNER_DEPTH);
            this.pocketRadius[p] = CORNER_CAPTURE;
            // Each corner jaw leaves its cushion end, moves JAW_RUN along the rail and JAW_RISE
            // past the cushion line, so it slants outward into the pocket. For p = 0, jaw 6 runs
            // from (w - CORNER_JAW, -l) to (w - CORNER_JAW + JAW_RUN, -(l + JAW_RISE)).
            this.setRail(6 + 2 * p, sx * (w - CORNER_JAW), sy * l, sx * (w - CORNER_JAW + JAW_RUN), sy * (l + JAW_RISE));
            this.setRail(7 + 2 * p, sx * w, sy * (l - CORNER_JAW), sx * (w + JAW_RISE), sy * (l - CORNER_JAW + JAW_RUN));
         } else {
            pocket.position.x = sx * (w + SIDE_DEPTH);
            pocket.position.y = 0;
            this.pocketRadius[p] = SIDE_CAPTURE;
            // Side jaws run SIDE_RUN outward and close in by SIDE_TUCK towards the middle of the
            // mouth.
            this.setRail(6 + 2 * p, sx * w, -SIDE_JAW, sx * (w + SIDE_RUN), -SIDE_JAW + SIDE_TUCK);
            this.setRail(7 + 2 * p, sx * w, SIDE_JAW, sx * (w + SIDE_RUN), SIDE_JAW - SIDE_TUCK);
         }
      }

      // Both ends of every jaw become point obstacles, so a ball grazing a mouth's edge meets a
      // corner that sweepRail, which only counts hits within a segment's length, would miss.
      for(int k = 6; k < 18; ++k) {
         Segment jaw = this.rails[k];
         this.cornerX[2 * k - 12] = jaw.start.x;
         this.cornerY[2 * k - 12] = jaw.start.y;
         this.cornerX[2 * k - 11] = jaw.end.x;
         this.cornerY[2 * k - 11] = jaw.end.y;
      }
   }

   /**
    * Coordinates are widened to long because a difference of two 16.16 values can reach 2^32
    * before squaring. For example, a rail from (0, 0) to (65536, 0) gets length 65536 and normal
    * (0, 2^30).
    */
   private void setRail(int k, int ax, int ay, int bx, int by) {
      Segment rail = this.rails[k];
      rail.start.x = ax;
      rail.start.y = ay;
      rail.end.x = bx;
      rail.end.y = by;
      long dx = (long)bx - ax;
      long dy = (long)by - ay;
      long length = isqrt(dx * dx + dy * dy);
      this.railLength[k] = (int)length;
      // A zero-length segment gets a fixed normal so the division below never runs with zero.
      if (length == 0L) {
         this.railNx[k] = 0;
         this.railNy[k] = 1073741824;
      } else {
         this.railNx[k] = (int)((-dy << 30) / length);
         this.railNy[k] = (int)((dx << 30) / length);
      }
   }

   /** Takes every ball off the table and clears the log. */
   public final void clear() {
      for(int i = 0; i < BALLS; ++i) {
         this.removeBall(i);
      }

      this.clearLog();
      this.clearSounds();
   }

   /**
    * Sounds are not touched here; strike calls this before every shot.
    */
   public final void clearLog() {
      this.firstHit = -1;
      this.railMask = 0;
      this.railMaskAfterHit = 0;
      this.pocketMask = 0;
      this.pocketCount = 0;
      this.stepCount = 0;
      for(int i = 0; i < BALLS; ++i) {
         this.hitMask[i] = 0;
      }
   }

   public final void clearSounds() {
      this.soundCount = 0;
   }

   /** Takes ball i off the table (flag 16) without logging it. */
   public final void removeBall(int i) {
      // Nothing is logged, so pocketMask and pocketCount do not change.
      this.stop(i);
      this.flag[i] = POCKETED;
      this.motion[i] = IN_POCKET;
   }

   /** Puts ball i on the table at rest at (x, y), 16.16 inches, without any check. */
   public final void setBall(int i, int x, int y) {
      this.stop(i);
      // Shifting left by 10 turns 16.16 inches into position units.
      this.posX[i] = (long)x << 10;
      this.posY[i] = (long)y << 10;
      this.flag[i] = 0;
      this.motion[i] = AT_REST;
   }

   /**
    * Clears the motion state only; the flag and the motion word stay as they are.
    */
   private void stop(int i) {
      this.velX[i] = 0;
      this.velY[i] = 0;
      this.spinX[i] = 0;
      this.spinY[i] = 0;
      this.spinZ[i] = 0;
      this.speed[i] = 0;
   }

   /**
    * Puts ball i at (x, y) if it fits there: on the bed, clear of the pockets and of every other
    * ball, and with kitchen set no farther up than the head string (y <= -halfLength/2). A refused
    * place leaves the ball where it was and returns false.
    */
   public final boolean place(int i, int x, int y, boolean kitchen) {
      // With halfLength 50 in, the head string is at -25 in, so a kitchen place at y = -24 in is
      // refused.
      if (!this.fits(i, x, y) || kitchen && y > -(this.halfLength >> 1)) {
         return false;
      }

      this.setBall(i, x, y);
      return true;
   }

   /** Whether ball i could stand at (x, y): on the bed and touching no other ball. */
   public final boolean fits(int i, int x, int y) {
      // Only the rectangle of the cushion noses is checked here; jaws are not.
      int limit = this.halfWidth - RADIUS;
      if (x < -limit || x > limit) {
         return false;
      }

      limit = this.halfLength - RADIUS;
      if (y < -limit || y > limit) {
         return false;
      }

      // A centre inside any capture circle is refused.
      for(int p = 0; p < 6; ++p) {
         long dx = (long)x - this.pockets[p].position.x;
         long dy = (long)y - this.pockets[p].position.y;
         long r = this.pocketRadius[p];
         if (dx * dx + dy * dy < r * r) {
            return false;
         }
      }

      // Centres closer than 2 * RADIUS overlap; exactly touching balls still fit. The square needs
      // a long, since it is about 2.2e10.
      long touch = 4L * RADIUS * RADIUS;
      for(int j = 0; j < BALLS; ++j) {
         // Ball i itself is skipped, so it can be moved to a spot that overlaps where it stands
         // now.
         if (j != i && this.flag[j] == 0) {
            long dx = (long)x - this.getX(j);
            long dy = (long)y - this.getY(j);
            if (dx * dx + dy * dy < touch) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Racks balls in rows from the foot spot (0, halfLength/2) towards the foot rail: rows[k] balls
    * in row k, centred on the long axis, filled in the order of balls (for example rows 1,2,3,4,5
    * for fifteen balls, 1,2,3,2,1 for nine).
    */
   public final void rack(int[] balls, int[] rows) {
      // pitch is 147584. rowStep is pitch * 0.866 rounded up, 127812, so balls in neighbouring
      // rows sit at least pitch apart.
      int pitch = 2 * RADIUS + RACK_GAP;
      int rowStep = (int)(pitch * ROW_FACTOR >> 30) + 1;
      int slot = 0;
      for(int k = 0; k < rows.length; ++k) {
         for(int j = 0; j < rows[k] && slot < balls.length; ++j) {
            // Row k holds rows[k] balls centred on x = 0. For three balls j = 0, 1, 2 gives x =
            // -pitch, 0, pitch.
            int x = (2 * j - (rows[k] - 1)) * (pitch >> 1);
            // No fit check is made; the apex row sits on the foot spot, and racking stops quietly
            // when balls run out.
            this.setBall(balls[slot++], x, (this.halfLength >> 1) + k * rowStep);
         }
      }
   }

   /**
    * Spots ball i on the long axis: on the foot spot if it is free, else as near to it as it fits
    * towards the foot rail, else towards the head. Returns false if nowhere fits.
    */
   public final boolean spot(int i) {
      int start = this.halfLength >> 1;
      int top = this.halfLength - RADIUS;
      // The spot is searched in steps of 4096 (1/16 in), first towards the foot rail, then back
      // from the foot spot towards the head rail.
      for(int y = start; y <= top; y += 4096) {
         if (this.place(i, 0, y, false)) {
            return true;
         }
      }

      for(int y = start; y >= -top; y -= 4096) {
         if (this.place(i, 0, y, false)) {
            return true;
         }
      }

      return false;
   }

   public final int getX(int i) {
      // The arithmetic shift rounds towards minus infinity, also for negative positions.
      return (int)(this.posX[i] >> 10);
   }

   public final int getY(int i) {
      return (int)(this.posY[i] >> 10);
   }

   /** out[0] = x, out[1] = height of the centre (RADIUS), out[2] = y, 16.16 inches. */
   public final void getPosition(int i, int[] out) {
      out[0] = this.getX(i);
      out[1] = RADIUS;
      out[2] = this.getY(i);
   }

   /** 16 if ball i is off the table, else 0. */
   public final int getFlag(int i) {
      return this.flag[i];
   }

   /** IN_POCKET, AT_REST, SPINNING, SLIDING or ROLLING, as of the last step. */
   public final int getMotion(int i) {
      return this.motion[i];
   }

   /** out[0..1] = velocity (16.16 in/s), out[2..4] = spin sx, sy, sz (16.16 in/s of surface). */
   public final void getVelocity(int i, int[] out) {
      out[0] = this.velX[i];
      out[1] = this.velY[i];
      out[2] = this.spinX[i];
      out[3] = this.spinY[i];
      out[4] = this.spinZ[i];
   }

   /** Whether any ball is sliding or rolling. */
   public final boolean isMoving() {
      for(int i = 0; i < BALLS; ++i) {
         // A ball that only spins about the vertical (SPINNING) does not count as moving.
         if ((this.motion[i] & (SLIDING | ROLLING)) != 0) {
            return true;
         }
      }

      return false;
   }

   /** Stops every ball where it is. */
   public final void settle() {
      for(int i = 0; i < BALLS; ++i) {
         // Balls off the table are left alone; resting balls lose their side spin too.
         if (this.flag[i] == 0) {
            this.stop(i);
            this.motion[i] = AT_REST;
         }
      }
   }

   /**
    * Strikes the cue ball (ball 0) and starts a new shot log. speed: 16.16 in/s, clamped to
    * MAX_SPEED; (dirX, dirY): 2.30 unit vector of the shot; (tipX, tipY): the tip's offset on the
    * ball face in 16.16 ball radii, tipX > 0 right of centre, tipY > 0 above (follow), scaled back
    * to 0.75; elevation: the cue's angle above the table, 0..65536.
    */
   public final void strike(int speed, int dirX, int dirY, int tipX, int tipY, int elevation) {
      // The log is reset even when ball 0 is off the table and nothing is struck.
      this.clearLog();
      if (this.flag[0] != 0) {
         return;
      }

      speed = Math.max(0, Math.min(speed, MAX_SPEED));
      long tip = isqrt((long)tipX * tipX + (long)tipY * tipY);
      // 49152 is 0.75 radius. For example tip (65536, 65536), length 92681, scales to (34755,
      // 34755).
      if (tip > 49152L) {
         tipX = (int)(tipX * 49152L / tip);
         tipY = (int)(tipY * 49152L / tip);
      }

      elevation = Math.max(0, Math.min(elevation, 65536));
      long sin = sin30(elevation);
      // 65536 is a quarter turn, so this is the cosine.
      long cos = sin30(65536 - elevation);
      long dx = dirX;
      long dy = dirY;
      // The impulse along the tilted cue gives the ball speed*cos on the table; the spin is
      // 5/2 * speed * (tipX * u - tipY * s) with s = (dy, -dx, 0) the right side of the ball face
      // and u = (dx sin, dy sin, cos) its up direction.
      long run = (long)speed * cos >> 30;
      // For example, a flat cue at 100 in/s with tipY = 0.5 gives top = 125 in/s of forward spin,
      // where rolling at 100 in/s needs 100, so the ball starts with overspin and cloth speeds it
      // up.
      long spin = (long)speed * 5L >> 1;
      long side = spin * tipX >> 16;
      long top = spin * tipY >> 16;
      long lean = side * sin >> 30;
      this.velX[0] = (int)(run * dx >> 30);
      this.velY[0] = (int)(run * dy >> 30);
      this.spinX[0] = (int)((lean * dx >> 30) - (top * dy >> 30));
      this.spinY[0] = (int)((lean * dy >> 30) + (top * dx >> 30));
      this.spinZ[0] = (int)(side * cos >> 30);
      this.speed[0] = (int)isqrt((long)this.velX[0] * this.velX[0] + (long)this.velY[0] * this.velY[0]);
      // Even a shot struck with exactly rolling spin starts as SLIDING; cloth settles its state on
      // the next step.
      this.motion[0] = speed > 0 ? SLIDING : AT_REST;
      // The cue sound's volume follows the clamped launch speed.
      this.sound(SOUND_CUE, speed);
   }

   /** strike with the shot direction given as a heading: direction (sin h, cos h), so 0 is +y. */
   public final void strikeHeading(int speed, int heading, int tipX, int tipY, int elevation) {
      // Heading 65536 (a quarter turn) gives a direction of about (2^30, 0), that is +x.
      this.strike(speed, sin30(heading), sin30(65536 - heading), tipX, tipY, elevation);
   }

   /** sin of an angle (262144 units a turn) in 2.30; StrictMath gives the same bits everywhere. */
   static int sin30(int angle) {
      // The mask wraps any angle into one turn, negative ones too: -65536 becomes 196608, three
      // quarters of a turn.
      double radians = (angle & 262143) * (Math.PI / 131072.0);
      return (int)Math.round(StrictMath.sin(radians) * 1073741824.0);
   }

   /** Runs up to steps steps; returns whether any ball is still moving. */
   public final boolean advance(int steps) {
      // A step that finds nothing moving returns false and ends the loop at once.
      for(int n = 0; n < steps; ++n) {
         if (!this.step()) {
            return false;
         }
      }

      return this.isMoving();
   }

   /**
    * One step of 1/1024 s: the cloth changes velocities and spins, then the balls move, meeting
    * balls and cushions at the moment of contact, fall into pockets, and are pushed apart where
    * rounding left them overlapping. Returns false, doing nothing, once no ball moves.
    */
   public final boolean step() {
      boolean moving = false;
      for(int i = 0; i < BALLS; ++i) {
         if (this.flag[i] == 0) {
            // Friction runs on every ball before any ball moves, so the move uses the velocities
            // after this step's friction.
            this.cloth(i);

            if ((this.motion[i] & (SLIDING | ROLLING)) != 0) {
               moving = true;
            }
         }
      }

      // After a minute of simulated time the balls are stopped where they are.
      if (moving && this.stepCount >= MAX_STEPS) {
         this.settle();
         moving = false;
      }

      if (!moving) {
         // Once nothing slides or rolls, side spin is dropped on all balls and the step is not
         // counted.
         for(int i = 0; i < BALLS; ++i) {
            this.spinZ[i] = 0;
            if (this.flag[i] == 0) {
               this.motion[i] = AT_REST;
            }
         }

         return false;
      }

      // Order matters: pockets are taken after the move, and separate runs last so it sees only
      // balls still on the table.
      this.move();
      this.capture();
      this.separate();
      ++this.stepCount;
      return true;
   }

   /** The cloth's friction on ball i for one step, and its new motion flag. */
   private void cloth(int i) {
      int vx = this.velX[i];
      int vy = this.velY[i];
      int twist = this.spinZ[i];
      // Side spin decays towards zero by TWIST_DECEL a step and never crosses it.
      this.spinZ[i] = twist > TWIST_DECEL ? twist - TWIST_DECEL : (twist < -TWIST_DECEL ? twist + TWIST_DECEL : 0);
      // Slip of the contact point with the cloth.
      long ux = (long)vx - this.spinY[i];
      long uy = (long)vy + this.spinX[i];
      if (ux != 0L || uy != 0L) {
         long slip = isqrt(ux * ux + uy * uy);
         // Friction acts against the slip: the speed drops by SLIDE_DECEL along it and the spin
         // grows by SLIDE_SPIN to close it, so the slip shrinks by SLIDE_SLIP each step.
         if (slip > SLIDE_SLIP) {
            this.velX[i] = (int)(vx - ux * SLIDE_DECEL / slip);
            this.velY[i] = (int)(vy - uy * SLIDE_DECEL / slip);
            this.spinX[i] -= (int)(uy * SLIDE_SPIN / slip);
            this.spinY[i] += (int)(ux * SLIDE_SPIN / slip);
            this.motion[i] = SLIDING;
            this.speed[i] = (int)isqrt((long)this.velX[i] * this.velX[i] + (long)this.velY[i] * this.velY[i]);
            return;
         }

         // The slip ends within this step: the speed loses 2/7 of the slip and the ball rolls.
         vx = (int)(vx - ux * 2L / 7L);
         vy = (int)(vy - uy * 2L / 7L);
      }

      long v = isqrt((long)vx * vx + (long)vy * vy);
      // A ball whose speed falls to ROLL_DECEL or less stops, and stays SPINNING while it still
      // has side spin.
      if (v <= ROLL_DECEL) {
         this.velX[i] = 0;
         this.velY[i] = 0;
         this.speed[i] = 0;
         this.motion[i] = this.spinZ[i] != 0 ? SPINNING : AT_REST;
      } else {
         this.velX[i] = (int)(vx - vx * (long)ROLL_DECEL / v);
         this.velY[i] = (int)(vy - vy * (long)ROLL_DECEL / v);
         this.speed[i] = (int)isqrt((long)this.velX[i] * this.velX[i] + (long)this.velY[i] * this.velY[i]);
         this.motion[i] = ROLLING;
      }

      // The spin is matched to the velocity so the ball keeps rolling without slip.
      this.spinX[i] = -this.velY[i];
      this.spinY[i] = this.velX[i];
   }

   /**
    * Moves the balls through one step, stopping at each contact (the earliest first) to resolve
    * it. Times are fractions of the step in 1/65536.
    */
   private void move() {
      // Each pass finds the earliest contact among all balls, moves every ball to it, resolves it
      // and continues with the rest of the step.
      int left = 65536;
      for(int events = 0; events < MAX_EVENTS && left > 0; ++events) {
         long best = left + 1;
         int kind = 0;
         int a = 0;
         int b = 0;
         for(int i = 0; i < BALLS; ++i) {
            if (this.flag[i] != 0) {
               continue;
            }

            // Distance covered in the time left is speed * left / 65536 / 1024, that is >> 26; the
            // +2 absorbs rounding. For example 384 in/s over a whole step gives 24576, 0.375 in.
            int reachI = (int)((long)this.speed[i] * left >> 26) + 2;
            if (this.speed[i] != 0) {
               int ux = (int)(((long)this.velX[i] << 30) / this.speed[i]);
               int uy = (int)(((long)this.velY[i] << 30) / this.speed[i]);
               long s = this.sweepWalls(this.getX(i), this.getY(i), ux, uy, reachI, false);
               if (s >= 0L) {
                  // A distance s becomes a time as s / speed seconds, times 1024 * 65536 to get
                  // step fractions.
                  long t = (s << 26) / this.speed[i];
                  if (t < best) {
                     best = t;
                     kind = this.hitKind;
                     a = i;
                     b = this.hitIndex;
                  }
               }
            }

            for(int j = i + 1; j < BALLS; ++j) {
               // Pairs where both balls stand still cannot meet and are skipped.
               if (this.flag[j] != 0 || this.speed[i] == 0 && this.speed[j] == 0) {
                  continue;
               }

               long dx = (long)this.getX(j) - this.getX(i);
               long dy = (long)this.getY(j) - this.getY(i);
               // The bounding box cull uses both balls' reach in the time left.
               long near = 2L * RADIUS + reachI + (long)((long)this.speed[j] * left >> 26) + 2L;
               if (dx > near || dx < -near || dy > near || dy < -near) {
                  continue;
               }

               // Ball j is treated as fixed and ball i moves with the relative velocity; contact
               // is when the centres come within 2 * RADIUS.
               long wx = (long)this.velX[i] - this.velX[j];
               long wy = (long)this.velY[i] - this.velY[j];
               long w = isqrt(wx * wx + wy * wy);
               if (w == 0L) {
                  continue;
               }

               long s = sweepPoint(dx, dy, (int)((wx << 30) / w), (int)((wy << 30) / w), 2 * RADIUS);
               if (s >= 0L && s <= near) {
                  long t = (s << 26) / w;
                  if (t < best) {
                     best = t;
                     kind = HIT_BALL;
                     a = i;
                     b = j;
                  }
               }
            }
         }

         // When nothing was found, best is left + 1, so the balls run out the step and return
         // below.
         int t = (int)Math.min(best, (long)left);
         for(int i = 0; i < BALLS; ++i) {
            if (this.flag[i] == 0) {
               // v * t >> 16 is the share t/65536 of a whole step's displacement v.
               this.posX[i] += (long)this.velX[i] * t >> 16;
               this.posY[i] += (long)this.velY[i] * t >> 16;
            }
         }

         left -= t;
         if (best > (long)t) {
            return;
         }

         // bounce ignores kind; the index alone tells a cushion or jaw (below 18) from a jaw
         // corner.
         if (kind == HIT_BALL) {
            this.collide(a, b);
         } else {
            this.bounce(a, kind, b);
         }
      }

      // Out of events: the rest of the step runs without contacts; separate() mends overlaps.
      for(int i = 0; i < BALLS; ++i) {
         if (this.flag[i] == 0) {
            this.posX[i] += (long)this.velX[i] * left >> 16;
            this.posY[i] += (long)this.velY[i] * left >> 16;
         }
      }
   }

   /**
    * The distance (16.16) a ball's centre moving from (x, y) along the 2.30 unit (ux, uy) covers
    * before it touches a cushion, a jaw point or, with pockets, a pocket's capture circle; -1 if
    * none within limit. Leaves what it met in hitKind and hitIndex.
    */
   private long sweepWalls(int x, int y, int ux, int uy, long limit, boolean pockets) {
      // Only move and castRay call this; move passes pockets false because capture handles the
      // drops.
      long best = -1L;
      for(int k = 0; k < 18; ++k) {
         long s = this.sweepRail(k, x, y, ux, uy, limit);
         if (s >= 0L && (best < 0L || s < best)) {
            best = s;
            this.hitKind = HIT_RAIL;
            this.hitIndex = k;
         }
      }

      for(int c = 0; c < 24; ++c) {
         long dx = (long)this.cornerX[c] - x;
         long dy = (long)this.cornerY[c] - y;
         // Corners farther than limit + RADIUS in x or y are skipped.
         if (dx > limit + RADIUS || dx < -limit - RADIUS || dy > limit + RADIUS || dy < -limit - RADIUS) {
            continue;
         }

         long s = sweepPoint(dx, dy, ux, uy, RADIUS);
         if (s >= 0L && s <= limit && (best < 0L || s < best)) {
            best = s;
            this.hitKind = HIT_RAIL;
            this.hitIndex = 18 + c;
         }
      }

      for(int p = 0; pockets && p < 6; ++p) {
         long s = sweepPoint((long)this.pockets[p].position.x - x, (long)this.pockets[p].position.y - y, ux, uy, this.pocketRadius[p]);
         if (s >= 0L && s <= limit && (best < 0L || s < best)) {
            best = s;
            this.hitKind = HIT_POCKET;
            this.hitIndex = p;
         }
      }

      return best;
   }

   /** Distance along (ux, uy) until a ball at (x, y) touches the inside of rail k, or -1. */
   private long sweepRail(int k, int x, int y, int ux, int uy, long limit) {
      Segment rail = this.rails[k];
      int nx = this.railNx[k];
      int ny = this.railNy[k];
      // gap is the signed distance of the centre from the rail's line; the flip makes the normal
      // point from the line towards the ball.
      long rx = (long)x - rail.start.x;
      long ry = (long)y - rail.start.y;
      long gap = rx * nx + ry * ny >> 30;
      if (gap < 0L) {
         gap = -gap;
         nx = -nx;
         ny = -ny;
      }

      // closing is the share of each unit of travel that goes towards the line; a ball moving
      // parallel to or away from the line never meets it.
      long closing = -((long)ux * nx + (long)uy * ny >> 30);
      if (closing <= 0L || gap - RADIUS > limit) {
         return -1L;
      }

      // A centre already within RADIUS of the line counts as touching at once. For example, a ball
      // 3 * RADIUS away moving straight at the line gives s = 2 * RADIUS.
      long s = gap <= RADIUS ? 0L : (gap - RADIUS << 30) / closing;
      if (s > limit) {
         return -1L;
      }

      long cx = rx + (s * ux >> 30);
      long cy = ry + (s * uy >> 30);
      // The contact is projected on the rail direction (railNy, -railNx), which is unflipped; a
      // contact past either end returns -1 and is left to the corner points.
      long along = cx * this.railNy[k] - cy * this.railNx[k] >> 30;
      return along >= 0L && along <= this.railLength[k] ? s : -1L;
   }

   /**
    * Distance (16.16) a point moving from the origin along the 2.30 unit (ux, uy) covers before it
    * comes within r of (dx, dy): 0 if it is already within r and closing, -1 if it never does.
    */
   static long sweepPoint(long dx, long dy, int ux, int uy, int r) {
      // along is how far ahead the target lies; at or behind the start it can never be met.
      long along = dx * ux + dy * uy >> 30;
      if (along <= 0L) {
         return -1L;
      }

      long far = dx * dx + dy * dy;
      long reach = (long)r * r;
      // Already within r while ahead means touching now.
      if (far <= reach) {
         return 0L;
      }

      // aside is the squared miss distance of the straight path; at r or more the path never comes
      // close enough.
      long aside = Math.max(0L, far - along * along);
      if (aside >= reach) {
         return -1L;
      }

      // For example dx = 10R, dy = 0, u = (2^30, 0) and r = 2R give s = 10R - 2R = 8R.
      return Math.max(0L, along - isqrt(reach - aside));
   }

   /** Balls a and b meet: an equal-mass impulse along the line of centres. */
   private void collide(int a, int b) {
      long dx = (long)this.getX(b) - this.getX(a);
      long dy = (long)this.getY(b) - this.getY(a);
      long d = isqrt(dx * dx + dy * dy);
      if (d == 0L) {
         return;
      }

      // The line of centres runs from a to b; only its closing speed is exchanged, and spins are
      // left as they are.
      long nx = (dx << 30) / d;
      long ny = (dy << 30) / d;
      long closing = ((long)this.velX[a] - this.velX[b]) * nx + ((long)this.velY[a] - this.velY[b]) * ny >> 30;
      if (closing <= 0L) {
         return;
      }

      // Each ball gets (1 + e)/2 of the closing speed, the extra >> 1 being the half. For example,
      // a at 100 in/s hits b at rest: push is about 97.5, so a keeps about 2.5 in/s and b takes
      // about 97.5.
      long push = closing * (65536L + BALL_BOUNCE) >> 17;
      int px = (int)(push * nx >> 30);
      int py = (int)(push * ny >> 30);
      this.velX[a] -= px;
      this.velY[a] -= py;
      this.velX[b] += px;
      this.velY[b] += py;
      // Both balls are marked SLIDING, so cloth works out their new slip against the spins they
      // kept.
      this.wake(a);
      this.wake(b);
      this.hitMask[a] |= 1 << b;
      this.hitMask[b] |= 1 << a;
      // Only the first contact that involves ball 0 is recorded.
      if (this.firstHit < 0 && (a == 0 || b == 0)) {
         this.firstHit = a == 0 ? b : a;
      }

      this.sound(SOUND_BALL, (int)closing);
   }

   /**
    * Ball i meets rail k (or, from 18 on, jaw corner k-18): the normal speed comes back times
    * RAIL_BOUNCE; the cushion's friction works on the slip of the contact point, which the side
    * spin drives, by at most RAIL_GRIP of the normal impulse.
    */
   private void bounce(int i, int kind, int k) {
      int x = this.getX(i);
      int y = this.getY(i);
      long nx;
      long ny;
      if (k < 18) {
         Segment rail = this.rails[k];
         nx = this.railNx[k];
         ny = this.railNy[k];
         // The normal is turned to the ball's side of the line, as in sweepRail.
         if (((long)x - rail.start.x) * nx + ((long)y - rail.start.y) * ny < 0L) {
            nx = -nx;
            ny = -ny;
         }
      } else {
         // At a jaw corner the normal points from the corner to the ball's centre.
         long dx = (long)x - this.cornerX[k - 18];
         long dy = (long)y - this.cornerY[k - 18];
         long d = isqrt(dx * dx + dy * dy);
         if (d == 0L) {
            return;
         }

         nx = (dx << 30) / d;
         ny = (dy << 30) / d;
      }

      long vn = (long)this.velX[i] * nx + (long)this.velY[i] * ny >> 30;
      // A ball already moving away from the surface is not bounced again.
      if (vn >= 0L) {
         return;
      }

      // vt is the speed along the tangent (ny, -nx); the side spin adds to it to give the slip of
      // the contact point.
      long vt = (long)this.velX[i] * ny - (long)this.velY[i] * nx >> 30;
      long slip = vt + this.spinZ[i];
      // lift reverses the normal speed to RAIL_BOUNCE of itself. For example vn = -100 gives lift
      // 175 and leaves 75 outward.
      long lift = -vn * (65536L + RAIL_BOUNCE) >> 16;
      long grip = lift * RAIL_GRIP >> 16;
      // The tangent speed loses drag and the side spin loses 5/2 drag, so the slip falls by 7/2
      // drag; with drag at 2/7 of the slip it stops, unless the RAIL_GRIP cap holds it back.
      long drag = Math.max(-grip, Math.min(grip, slip * 2L / 7L));
      this.velX[i] += (int)(lift * nx - drag * ny >> 30);
      this.velY[i] += (int)(lift * ny + drag * nx >> 30);
      this.spinZ[i] -= (int)(drag * 5L / 2L);
      this.wake(i);
      this.railMask |= 1 << i;
      if (this.firstHit >= 0) {
         this.railMaskAfterHit |= 1 << i;
      }

      this.sound(SOUND_RAIL, (int)-vn);
   }

   private void wake(int i) {
      // A ball left with no speed keeps its motion state.
      this.speed[i] = (int)isqrt((long)this.velX[i] * this.velX[i] + (long)this.velY[i] * this.velY[i]);
      if (this.speed[i] != 0) {
         this.motion[i] = SLIDING;
      }
   }

   /**
    * A ball drops when its centre is inside a pocket's capture circle, or when it has passed a
    * cushion line by more than a radius (only a pocket mouth lets it get there).
    */
   private void capture() {
      for(int i = 0; i < BALLS; ++i) {
         // Only balls that moved this step are tested; a ball standing inside a capture circle
         // stays on the table.
         if (this.flag[i] != 0 || this.speed[i] == 0) {
            continue;
         }

         int x = this.getX(i);
         int y = this.getY(i);
         // A centre more than a radius beyond a cushion line can only have come through a mouth.
         boolean out = x > this.halfWidth + RADIUS || x < -this.halfWidth - RADIUS || y > this.halfLength + RADIUS || y < -this.halfLength - RADIUS;
         int nearest = 0;
         long nearestD = Long.MAX_VALUE;
         for(int p = 0; p < 6; ++p) {
            long dx = (long)x - this.pockets[p].position.x;
            long dy = (long)y - this.pockets[p].position.y;
            long d = dx * dx + dy * dy;
            if (d < nearestD) {
               nearestD = d;
               nearest = p;
            }
         }

         long r = this.pocketRadius[nearest];
         if (out || nearestD < r * r) {
            int was = this.speed[i];
            this.stop(i);
            // The dropped ball is parked at the centre of its nearest pocket, which is logged with
            // it.
            this.posX[i] = (long)this.pockets[nearest].position.x << 10;
            this.posY[i] = (long)this.pockets[nearest].position.y << 10;
            this.flag[i] = POCKETED;
            this.motion[i] = IN_POCKET;
            this.pocketMask |= 1 << i;
            if (this.pocketCount < BALLS) {
               this.pocketBall[this.pocketCount] = i;
               this.pocketHole[this.pocketCount] = nearest;
               ++this.pocketCount;
            }

            this.sound(SOUND_POCKET, was);
         }
      }
   }

   /**
    * Pushes apart balls that rounding left overlapping, and balls out of the cushions and jaw
    * corners, a few passes at most.
    */
   private void separate() {
      boolean pushed = true;
      // Up to four passes, stopping early once a pass moves nothing.
      for(int pass = 0; pushed && pass < 4; ++pass) {
         pushed = false;
         for(int i = 0; i < BALLS; ++i) {
            if (this.flag[i] == 0) {
               pushed |= this.separate(i);
            }
         }
      }
   }

   private boolean separate(int i) {
      boolean pushed = false;
      long touch = 2L * RADIUS;
      for(int j = i + 1; j < BALLS; ++j) {
         if (this.flag[j] != 0) {
            continue;
         }

         long dx = (long)this.getX(j) - this.getX(i);
         long dy = (long)this.getY(j) - this.getY(i);
         // The box test cheaply skips far pairs before the exact test on the squared distance.
         if (dx >= touch || dx <= -touch || dy >= touch || dy <= -touch || dx * dx + dy * dy >= touch * touch) {
            continue;
         }

         long d = isqrt(dx * dx + dy * dy);
         // Balls with the same centre are pushed apart along +x.
         long nx = d == 0L ? 1073741824L : (dx << 30) / d;
         long ny = d == 0L ? 0L : (dy << 30) / d;
         // Each ball moves half of the overlap plus 2 units: << 9 is * 1024 / 2 in position units.
         // For example, an overlap of 10 moves each ball 6 units (16.16) away.
         long half = touch - d + 2L << 9;
         this.posX[i] -= half * nx >> 30;
         this.posY[i] -= half * ny >> 30;
         this.posX[j] += half * nx >> 30;
         this.posY[j] += half * ny >> 30;
         pushed = true;
      }

      for(int k = 0; k < 18; ++k) {
         Segment rail = this.rails[k];
         long rx = (long)this.getX(i) - rail.start.x;
         long ry = (long)this.getY(i) - rail.start.y;
         long along = rx * this.railNy[k] - ry * this.railNx[k] >> 30;
         long gap = rx * this.railNx[k] + ry * this.railNy[k] >> 30;
         if (along >= 0L && along <= this.railLength[k] && gap < RADIUS && gap > -RADIUS) {
            // The ball is pushed out along the normal to RADIUS + 1 from the line, on whichever
            // side it already is.
            long need = gap < 0L ? -RADIUS - gap - 1L : RADIUS - gap + 1L;
            this.posX[i] += (need << 10) * this.railNx[k] >> 30;
            this.posY[i] += (need << 10) * this.railNy[k] >> 30;
            pushed = true;
         }
      }

      for(int c = 0; c < 24; ++c) {
         long dx = (long)this.getX(i) - this.cornerX[c];
         long dy = (long)this.getY(i) - this.cornerY[c];
         if (dx >= RADIUS || dx <= -RADIUS || dy >= RADIUS || dy <= -RADIUS || dx * dx + dy * dy >= (long)RADIUS * RADIUS) {
            continue;
         }

         long d = isqrt(dx * dx + dy * dy);
         if (d != 0L) {
            // The ball is pushed away from the corner to RADIUS + 1 from it.
            this.posX[i] += (RADIUS - d + 1L << 10) * dx / d;
            this.posY[i] += (RADIUS - d + 1L << 10) * dy / d;
            pushed = true;
         }
      }

      return pushed;
   }

   private void sound(int kind, int speed) {
      // Full volume, 65536, comes at MAX_SPEED (25165824 / 384); speeds under 0.75 in/s (volume
      // below 128) are dropped.
      int volume = Math.min(65536, speed / 384);
      if (this.silent || volume < 128 || this.soundCount >= this.soundKind.length) {
         return;
      }

      this.soundKind[this.soundCount] = kind;
      this.soundStep[this.soundCount] = this.stepCount;
      this.soundVolume[this.soundCount] = volume;
      ++this.soundCount;
   }

   /**
    * Casts ball i along the 2.30 unit (dirX, dirY) and returns how far (16.16 inches) its centre
    * travels before it touches a ball, a cushion or a pocket's capture circle (-1 if nothing, which
    * a closed table never gives). hit receives {HIT_*, ball/rail/pocket index, x, y of the centre
    * at contact}; a rail index of 18 or more is a jaw corner.
    */
   public final int castRay(int i, int dirX, int dirY, int[] hit) {
      int x = this.getX(i);
      int y = this.getY(i);
      // 4 * (halfLength + halfWidth) is longer than any straight path across the table.
      long limit = 4L * (this.halfLength + this.halfWidth);
      long best = this.sweepWalls(x, y, dirX, dirY, limit, true);
      hit[0] = best < 0L ? HIT_NONE : this.hitKind;
      hit[1] = best < 0L ? -1 : this.hitIndex;
      for(int j = 0; j < BALLS; ++j) {
         if (j != i && this.flag[j] == 0) {
            // The cast ball itself is skipped, and other balls are swept at 2 * RADIUS, the
            // distance of the centres at contact.
            long s = sweepPoint((long)this.getX(j) - x, (long)this.getY(j) - y, dirX, dirY, 2 * RADIUS);
            if (s >= 0L && (best < 0L || s < best)) {
               best = s;
               hit[0] = HIT_BALL;
               hit[1] = j;
            }
         }
      }

      // With no hit, the contact point is the start.
      hit[2] = (int)(x + (Math.max(best, 0L) * dirX >> 30));
      hit[3] = (int)(y + (Math.max(best, 0L) * dirY >> 30));
      return (int)best;
   }

   /**
    * The least cue elevation (angle units, at least minimum) at which a stick aimed along the 2.30
    * unit (dirX, dirY) at the cue ball, with the tip at (tipX, tipY) ball radii on its face,
    * clears the other balls and the rail behind the cue ball.
    */
   public final int cueElevation(int dirX, int dirY, int tipX, int tipY, int minimum) {
      int x = this.getX(0);
      int y = this.getY(0);
      // height and aside place the tip on the ball's face: tipY = 0.5 gives height 1.5 * RADIUS.
      long height = RADIUS + ((long)tipY * RADIUS >> 16);
      long aside = (long)tipX * RADIUS >> 16;
      long slope = 0L;
      for(int j = 1; j < BALLS; ++j) {
         if (this.flag[j] != 0) {
            continue;
         }

         long dx = (long)this.getX(j) - x;
         long dy = (long)this.getY(j) - y;
         // behind is the distance back from the cue ball along -dir, less a radius; off is the
         // other ball's sideways distance from the stick's line.
         long behind = -(dx * dirX + dy * dirY >> 30) - RADIUS;
         long off = (dx * dirY - dy * dirX >> 30) - aside;
         long reach = RADIUS + STICK_RADIUS;
         if (behind > -RADIUS && off < reach && off > -reach) {
            // The stick must pass over the other ball's cross-section widened by the stick radius;
            // the slope is the rise needed over the run, in 16.16, with the run held at 1/16 in or
            // more so it never divides by zero.
            long top = RADIUS + isqrt(reach * reach - off * off);
            slope = Math.max(slope, (top - height << 16) / Math.max(behind, 4096L));
         }
      }

      // Distance back to the cushion line along -dir.
      long back = Long.MAX_VALUE;
      if (dirX != 0) {
         // The distance to each cushion line behind the ball along -dir; the nearer one is used.
         // For example dir = (0, 2^30) at y = 0 gives halfLength.
         back = Math.min(back, ((long)this.halfWidth + (dirX > 0 ? x : -x) << 30) / Math.abs((long)dirX));
      }

      if (dirY != 0) {
         back = Math.min(back, ((long)this.halfLength + (dirY > 0 ? y : -y) << 30) / Math.abs((long)dirY));
      }

      if (back != Long.MAX_VALUE) {
         // The stick must clear the rail top plus its own radius at the distance where the rail
         // starts, RAIL_SETBACK behind the cushion nose.
         slope = Math.max(slope, (RAIL_TOP + STICK_RADIUS - height << 16) / Math.max(back - RADIUS + RAIL_SETBACK, 4096L));
      }

      // 131072 / pi angle units a radian: a slope of 65536 (1.0) gives atan 45 degrees, 32768
      // units.
      int angle = (int)Math.round(StrictMath.atan(slope / 65536.0) * (131072.0 / Math.PI));
      return Math.max(minimum, Math.min(angle, 65536));
   }

   /** Copies the table, the balls, the log and the step counter of other; sounds stay cleared. */
   public final void copyFrom(BallTable other) {
      // The geometry depends only on the two sizes, so it is rebuilt only when they differ.
      if (this.halfWidth != other.halfWidth || this.halfLength != other.halfLength) {
         this.setTable(other.halfWidth, other.halfLength);
      }

      System.arraycopy(other.posX, 0, this.posX, 0, BALLS);
      System.arraycopy(other.posY, 0, this.posY, 0, BALLS);
      System.arraycopy(other.velX, 0, this.velX, 0, BALLS);
      System.arraycopy(other.velY, 0, this.velY, 0, BALLS);
      System.arraycopy(other.spinX, 0, this.spinX, 0, BALLS);
      System.arraycopy(other.spinY, 0, this.spinY, 0, BALLS);
      System.arraycopy(other.spinZ, 0, this.spinZ, 0, BALLS);
      System.arraycopy(other.speed, 0, this.speed, 0, BALLS);
      System.arraycopy(other.flag, 0, this.flag, 0, BALLS);
      System.arraycopy(other.motion, 0, this.motion, 0, BALLS);
      System.arraycopy(other.hitMask, 0, this.hitMask, 0, BALLS);
      System.arraycopy(other.pocketBall, 0, this.pocketBall, 0, BALLS);
      System.arraycopy(other.pocketHole, 0, this.pocketHole, 0, BALLS);
      this.firstHit = other.firstHit;
      this.railMask = other.railMask;
      this.railMaskAfterHit = other.railMaskAfterHit;
      this.pocketMask = other.pocketMask;
      this.pocketCount = other.pocketCount;
      this.stepCount = other.stepCount;
      // silent and the scratch fields hitKind and hitIndex are not copied.
      this.soundCount = 0;
   }

   /** Floor of the square root; 0 for n <= 0. */
   static long isqrt(long n) {
      if (n <= 0L) {
         return 0L;
      }

      // The double root can be off by one for large n; the two loops correct it to the exact
      // floor, so for n = 10 the result is 3.
      long r = (long)Math.sqrt((double)n);
      while(r * r > n) {
         --r;
      }

      while((r + 1L) * (r + 1L) <= n) {
         ++r;
      }

      return r;
   }
}
