/*
 * Runs a pool match end to end. Fixed-point sine and square-root helpers feed a per-frame
 * projection of the balls for drawing. The instance methods rack the balls, animate the cue
 * stroke, step the BallTable physics in real time, judge each finished shot by the chosen game's
 * rules, and search for the computer's shot. Ball positions flow from the live table into
 * seenX/seenY, the quaternions in turn and ballRows through syncPositions. saveState and the
 * before/after copies let a shot be retaken or replayed, spare feeds the aim aid's ring, and trial
 * feeds the computer's trials. A shot runs as startShot, then tryCommit once a tick until it
 * returns -1, then advanceState.
 */
package app.codec;

import app.archive.DataReader;
import app.archive.Stopwatch;
import app.audio.AudioMixer;
import app.render.GlRenderer;

/**
 * The rules, physics and computer-player engine: one instance per PoolGame (its {@code world}),
 * shared by the table controls (their {@code world}).
 *
 * Units: lengths are 16.16 inches (tableWidth/tableLength are half sizes); angles have 262144
 * units per turn (65536 a quarter turn); sines, cosines and unit vectors are 2.30; squares and
 * sums of squares of 16.16 values are 32.32 in a long.
 */
public final class BlockCoder {

  /** Radius of a ball, 1.125 in (16.16). */
  public static final int BALL_RADIUS = BallTable.RADIUS;

  // Quarter-wave sine table in 2.30, one entry every 16 angle units (4096 steps a quarter turn).
  static int[] sinTable;

  // The engine that the static per-frame helpers work on: the last one created.
  static BlockCoder current;

  // scratch for prepareFrame
  static final int[] framePosition = new int[3];
  static final int[] frameScreen = new int[3];
  /**
   * Depths of the entries of visibleBalls, index for index, while prepareFrame insertion-sorts
   * them; 16 slots because at most 16 balls are drawn.
   */
  static final long[] frameW = new long[16];

  /** AI shot candidate: which ball into which pocket, how, and how hard. */
  public static final class ShotIdea {
    public int objectBall;
    /**
     * An index into table.pockets (0..5; potGeometry treats 4 and 5 as the side pockets), or -1
     * for a safety, kick or break, which call no pocket.
     */
    public int pocket;
    public int shotType;
    /**
     * The cue ball's launch speed in 16.16 inches a second; decide keeps it between INCH and
     * BallTable.MAX_SPEED.
     */
    public int power;
    // the stroke: heading (direction (sin, cos)), the tip's offset (16.16 radii), where the cue
    // ball goes first when in hand (cueX NO_SPOT: where it is), and the search's rating of it
    public int heading;
    public int tipX;
    public int tipY;
    public int cueX;
    public int cueY;
    /**
     * -1 while untried (addPots briefly uses -2 to mark a pot it has already re-added); rate then
     * puts it in one of the bands WINS, POTS, LEGAL, FOULS, or 0 for a lost rack.
     */
    public int score;
  }

  // wiring, set once by PoolGame
  public PoolGame main;
  public AudioMixer audio;
  public boolean active;
  public Stopwatch timer;
  public Camera camera;
  public GlRenderer renderer;
  public int screenWidth;
  public int screenHeight;
  public int centerX;
  public int centerY;
  /**
   * Projection scale: prepareFrame multiplies BALL_RADIUS by this and divides by a ball's depth to
   * get its radius on screen.
   */
  public int viewScale;

  // table, per room
  public int tableWidth;
  public int tableLength;
  public boolean opponentActive;
  public int viewDistance;
  public int baseHeight;

  // the live match and shot record, and the copy saved before each shot
  public RenderSnapshot stateB = new RenderSnapshot();
  /**
   * refreshRack copies it back into stateB; the rules in advanceState only write stateB.
   */
  public RenderSnapshot stateA = new RenderSnapshot();

  // game and players
  public short gameType;
  /**
   * 0 is practice (one player, the turn never passes); 2 is against the computer, so updateActive
   * aims Resign at humanPlayer; any other value lets the turn pass between two players.
   */
  public int playerMode;
  public boolean remoteOpponent;
  /**
   * Divides the computer's aim and power errors (values below 1 count as 1); pots get extra
   * scoring from 5, draw and follow variants from 8, and a safer choice from 4.
   */
  public short aiSkill;
  public int activePlayer;
  public int[] ballColors = new int[16];
  /**
   * Kept per player and saved with the match by writeState/readState.
   */
  public int[] cueAngle = new int[2];
  public int[] cuePower = new int[2];
  public boolean aimGuide;
  public int rollFactor;
  /**
   * The money ball's bit: 512 (ball 9) in nine-ball, 64 (ball 6) in six-ball, 1024 (ball 10) in
   * ten-ball; resetRack takes its trailing-zero count as the ball's number.
   */
  public int slideFactor;
  public int railFactor;

  // turn and HUD
  public int turnState;
  public boolean foulPending;
  public boolean cueBallPocketed;
  public boolean cueVisible;
  public boolean hiFlag;
  /**
   * In eight-ball the called pocket for the 8: advanceState compares the 8's pocket with it, and
   * decide sets it to the computer's chosen pocket. It is saved with the match.
   */
  public int currentColor;
  /**
   * The ball whose way measureLength casts.
   */
  public short activeSlot;

  // per frame: draw list, level-of-detail size and screen position of each ball
  public int visibleBallCount;
  public int[] visibleBalls = new int[16];
  public int[] ballDepth = new int[16];
  /**
   * Two ints per ball, screen x then y, written even for a ball behind the camera.
   */
  public int[] ballScreen = new int[32];
  /**
   * Nine ints per ball (16 × 9 = 144), laid out by copyRow: x, y, five velocity and spin values,
   * motion, flag. It holds the live table after syncPositions and the spare copy after
   * prepareFrame(int).
   */
  public int[] ballRows = new int[144];
  public boolean shadowsDrawn;

  // computer player
  public ShotIdea[] cells;
  public int activeIndex;
  public ShotIdea bestCandidate;
  public ShotIdea activeCurve;
  /**
   * The x of the pocket of the cell just rated or of the chosen shot, 0 for a shot without a
   * pocket.
   */
  public int pocketX;
  public int thinkStep;
  public int thinkTotal;
  /**
   * resetCenter makes a new Vec3 here each time; syncCamera fills cameraB from it only while
   * cameraB is still null.
   */
  public Vec3 cameraA;
  public Vec3 cameraB;

  // aim-aid prediction (StatusPanel)
  public int movingCount;
  public int stepTime;
  public int totalCost;
  public int stepCount;
  /**
   * Counts the blocks written by shiftBlock; nothing in this class resets it.
   */
  public int passCount;
  public boolean ignoreInput;
  public boolean autoShift;
  /**
   * Always a multiple of 16 between 0 and 2032: the first entry of the newest block of the ring.
   */
  public int ringBase;
  /**
   * 2048 entries are 128 blocks of 16, one entry per ball, each holding that ball's motion bits.
   */
  public byte[] flags = new byte[2048];
  /**
   * 0..15: which entry of a block entryMoved compares with the block before.
   */
  public int blockEntry;
  public int hitBall;
  public boolean limitedAim;

  // the physics (BallTable): the live balls; spare, the aim aid's copy; before and after, the
  // layouts around the last shot (saveState, startPhase) that the replays put back
  public final BallTable table = new BallTable();
  final BallTable spare = new BallTable();
  final BallTable before = new BallTable();
  final BallTable after = new BallTable();
  // the shot or replay under way (IDLE, SHOT, REPLAY), paced from runStart (ms) by runSteps
  static final int IDLE = 0;
  static final int SHOT = 1;
  static final int REPLAY = 2;
  int running;
  int runStart;
  /**
   * Steps run or skipped since runStart; run() compares it with the steps the clock says are due.
   */
  int runSteps;
  // the stroke animation: its start (ms, -1 before it starts), and the cue tip's way back
  int strokeStart = -1;
  int strokeFrom;
  /**
   * The tip's distance from the ball's centre, in radii, at the end of the backswing; beginOrbit
   * derives it from the strength.
   */
  int strokeBack;
  // the last shot's stroke (strength, angle, tip x, tip y, elevation), which the replays play
  // again: stateA's strength is the aim aid's power by then
  final int[] stroke = new int[5];
  // each ball's orientation, a 2.30 quaternion (w, x, y, z), with copies for the two layouts, and
  // where syncPositions last saw each ball (seenX MIN_VALUE while it is off the table)
  final int[] turn = new int[64];
  final int[] turnBefore = new int[64];
  final int[] turnAfter = new int[64];
  /**
   * The roll in syncPositions is measured from these, so a ball that was off the table (MIN_VALUE)
   * is never rolled over the jump to its new place.
   */
  final int[] seenX = new int[16];
  final int[] seenY = new int[16];
  // the aim aid's ring: the position of each entry of flags[]
  final int[] ringX = new int[2048];
  final int[] ringY = new int[2048];
  /**
   * Receives the five velocity and spin values of getVelocity for copyRow.
   */
  final int[] motionScratch = new int[5];
  final int[] hitScratch = new int[4];
  final Pair sinCos = new Pair();

  // ball order of the 15-ball racks, slot by slot from the apex: the 8 in the middle; rotation's
  // 1 at the apex, 2 and 3 on the back corners and 15 in the middle
  static final int[] EIGHT_BALL_RACK = {1, 9, 2, 10, 8, 3, 11, 4, 12, 5, 6, 13, 7, 14, 15};
  static final int[] ROTATION_RACK = {1, 9, 10, 11, 15, 12, 13, 4, 14, 5, 2, 6, 7, 8, 3};
  /**
   * Balls per row from the apex, picked by rack size in resetRack: 6 gives {1,2,3}, 9 the diamond
   * {1,2,3,2,1}, 10 {1,2,3,4}, 15 {1,2,3,4,5}; each sums to its size.
   */
  static final int[][] RACK_ROWS = {{1, 2, 3}, {1, 2, 3, 2, 1}, {1, 2, 3, 4}, {1, 2, 3, 4, 5}};

  public BlockCoder() {
    // The static helpers (prepareFrame(), resetStatics) work on the newest engine; a second
    // instance takes the place of the first.
    current = this;
  }

  // ---------------------------------------------------------------------------------------------
  // static fixed-point helpers

  /** Builds the sine table once; later calls do nothing. */
  public static void initTables() {
    if (sinTable != null) {
      return;
    }
    // 4097 entries hold both ends of the quarter turn, so quarterSine may read index 4096 for an
    // angle of exactly 65536.
    int[] table = new int[4097];
    for (int i = 0; i <= 4096; i++) {
      // i * pi / 8192 is i / 4096 of pi/2, and 1073741824 is 2^30, the 2.30 one: i = 4096 gives
      // sin(pi/2) = 1073741824, i = 2048 gives about 759250125.
      table[i] = (int) StrictMath.round(StrictMath.sin(i * StrictMath.PI / 8192.0) * 1073741824.0);
    }
    sinTable = table;
  }

  // sine of 0..65536 (a quarter turn), 2.30, by linear interpolation in the table
  private static int quarterSine(int a) {
    int i = a >> 4;
    int base = sinTable[i];
    // At a = 65536 there is no next entry to interpolate towards, and the table value is exact
    // anyway.
    if (i == 4096) {
      return base;
    }
    // The low four bits say how far between two entries the angle lies, in sixteenths: a = 24
    // gives i = 1 and the value halfway from sinTable[1] to sinTable[2]. The difference is widened
    // to a long before the multiply.
    return base + (int) (((long) (sinTable[i + 1] - base) * (a & 15)) >> 4);
  }

  // sine of any angle, 262144 units a turn, 2.30
  private static int sine(int angle) {
    // Masking with 0x3ffff (262143) wraps negative and overlarge angles into one turn; a >> 16 is
    // the quadrant 0..3 and r the angle within it.
    int a = angle & 0x3ffff;
    int r = a & 0xffff;
    switch (a >> 16) {
      case 0:
        return quarterSine(r);
      case 1:
        // The second quadrant mirrors the first: an angle of 98304 (r = 32768) reads
        // quarterSine(32768), the same 45-degree value as angle 32768.
        return quarterSine(65536 - r);
      case 2:
        return -quarterSine(r);
      default:
        return -quarterSine(65536 - r);
    }
  }

  /** out.first = sin(angle), out.second = cos(angle), both 2.30; 262144 units a turn. */
  public static void fillSinCos(int angle, Pair out) {
    // Built on first use, so callers need not call initTables themselves.
    if (sinTable == null) {
      initTables();
    }
    out.first = sine(angle);
    // The cosine is the sine a quarter turn (65536 units) on: angle 0 gives sine 0 and cosine
    // 2^30.
    out.second = sine(angle + 65536);
  }

  /** The square of v, as a long (a 16.16 value gives 32.32). */
  public static long squareFixed(int v) {
    return (long) v * v;
  }

  /** Sum of two squares (as squareFixed returns them). */
  public static long sumSquares(long a, long b) {
    return a + b;
  }

  /** A 2.30 unit component times a 16.16 length, giving 16.16. */
  public static int mulFixed(int unit, int length) {
    // The product is taken in a long before the shift: a unit of 2^30 (1.0) times 73728 (1.125 in)
    // gives back 73728.
    return (int) (((long) unit * length) >> 30);
  }

  public static long subtractLong(long a, long b) {
    return a - b;
  }

  /** Integer square root, rounded down; 32.32 in gives 16.16 out. 0 for v <= 0. */
  public static int sqrtFixed(long v) {
    if (v <= 0) {
      return 0;
    }
    long root = 0;
    // Starts from the largest power of four a long holds and moves down, so the loop works for any
    // positive long.
    long bit = 1L << 62;
    while (bit > v) {
      bit >>= 2;
    }
    // Digit-by-digit root, two bits of v a pass: when root + bit fits under what remains it is
    // taken off and the bit joins the root. As sqrt(x · 2^32) = sqrt(x) · 2^16, a 32.32 input
    // gives 16.16: v = 4294967296 (1.0) gives 65536.
    while (bit != 0) {
      if (v >= root + bit) {
        v -= root + bit;
        root = (root >> 1) + bit;
      } else {
        root >>= 1;
      }
      bit >>= 2;
    }
    return (int) root;
  }

  /** The same as sqrtFixed. */
  public static int sqrtL(long v) {
    return sqrtFixed(v);
  }

  /** Scales (x, z) in place to a 2.30 unit vector; y is left as it is, a zero vector too. */
  public static void normalizeVec2i(Vec3 v) {
    int x = v.x;
    int z = v.z;
    if (x == 0 && z == 0) {
      return;
    }
    // below 2^30 each, so that x*x + z*z and x << 30 fit a long
    while (x >= 1073741824 || x <= -1073741824 || z >= 1073741824 || z <= -1073741824) {
      x >>= 1;
      z >>= 1;
    }
    // The root of a sum of squares of equally scaled values keeps their scale, so the division
    // below gives a ratio in 2.30.
    long length = sqrtFixed((long) x * x + (long) z * z);
    // Example: x = 3 · 65536 and z = 4 · 65536 give length 5 · 65536 and a unit of (0.6, 0.8) in
    // 2.30, that is (644245094, 858993459).
    v.x = (int) (((long) x << 30) / length);
    v.z = (int) (((long) z << 30) / length);
  }

  /**
   * atan(b / a) in 16.16 radians, -pi/2..pi/2. For a == 0 it is the limit as a rises to 0:
   * -pi/2 for b > 0, pi/2 for b < 0, and 0 when b is 0 too.
   */
  public static int fixedDivide(int a, int b) {
    double t;
    if (a == 0) {
      t = b == 0 ? 0.0 : (b > 0 ? -StrictMath.PI / 2 : StrictMath.PI / 2);
    } else {
      t = StrictMath.atan((double) b / (double) a);
    }
    // The radians are scaled by 65536 and rounded: a = b gives pi/4, stored as 51472.
    return (int) StrictMath.round(t * 65536.0);
  }

  /**
   * a * b / 628. Applied with 400 and then 628 it scales 16.16 radians by 400/628 (about 2/pi),
   * which gives angle units (65536 a quarter turn).
   */
  public static int multiplyFixed(int a, int b) {
    // The product is formed in a long, so 16.16 radians times 400 cannot overflow: a = 102944
    // (pi/2) and b = 400 give 41177600 / 628 = 65569, within 33 units of a quarter turn.
    return (int) ((long) a * b / 628);
  }

  /** Clears the per-room data of the current engine: its draw list and screen positions. */
  public static void resetStatics() {
    BlockCoder w = current;
    // Nothing to clear before the first engine exists.
    if (w == null) {
      return;
    }
    w.visibleBallCount = 0;
    for (int i = 0; i < 16; i++) {
      w.ballDepth[i] = 0;
    }
    for (int i = 0; i < 32; i++) {
      w.ballScreen[i] = 0;
    }
  }

  /**
   * Once a frame, after renderer.multiplyMatrices(): projects every ball on the table through
   * renderer.combinedMatrix. Fills ballScreen (screen x, y in 16.16 pixels), ballDepth (the ball's
   * radius on screen, 16.16 pixels) and visibleBalls, the balls in front of the camera, far to
   * near.
   */
  public static void prepareFrame() {
    BlockCoder w = current;
    int[] pos = framePosition;
    int[] screen = frameScreen;
    int count = 0;
    for (int ball = 0; ball < 16; ball++) {
      // Balls off the table are neither projected nor drawn; their ballScreen and ballDepth
      // entries keep their last values.
      if (w.getSpriteFlag(ball) == 16) {
        continue;
      }
      w.getSpritePosition(ball, pos);
      // engine (x, h, y) is render (x, h, -y)
      pos[2] = -pos[2];
      // transformVertex returns the depth used for both the visibility test and the perspective
      // size below.
      long depth = w.renderer.transformVertex(pos, screen, w.renderer.combinedMatrix);
      w.ballScreen[ball * 2] = screen[0];
      w.ballScreen[ball * 2 + 1] = screen[1];
      // A depth of zero or less is at or behind the camera: the ball keeps its screen position but
      // joins no draw list, and the division below never sees zero.
      if (depth <= 0) {
        continue;
      }
      // The on-screen radius falls with depth: doubling a ball's distance halves ballDepth.
      w.ballDepth[ball] = (int) ((long) BALL_RADIUS * w.viewScale / depth);
      // insert, farthest first
      int i = count;
      // Shifting only while the earlier entry is strictly nearer leaves balls of equal depth in
      // ball order, and the list ends up farthest first, the order in which they are painted.
      while (i > 0 && frameW[i - 1] < depth) {
        frameW[i] = frameW[i - 1];
        w.visibleBalls[i] = w.visibleBalls[i - 1];
        i--;
      }
      frameW[i] = depth;
      w.visibleBalls[i] = ball;
      count++;
    }
    w.visibleBallCount = count;
  }

  // ---------------------------------------------------------------------------------------------
  // table and match set-up

  /** Empties the aim aid's ring of ball states (flags[], ringBase). */
  public void initNodes() {
    ringBase = 0;
    movingCount = 0;
    for (int i = 0; i < flags.length; i++) {
      flags[i] = 0;
    }
  }

  /** Takes every ball off the table and stops any shot or stroke; the match record stays. */
  public void reset() {
    // before and after are left alone, so the replay layouts survive a reset.
    table.clear();
    spare.clear();
    running = IDLE;
    strokeStart = -1;
    cueBallPocketed = false;
    visibleBallCount = 0;
    // With every ball off the table, updateBalls sets each ball's orientation back and marks its
    // seenX as off the table.
    updateBalls();
  }

  /** The spare ball sets (the aim aid's copy, the replays' layouts) take the live table. */
  public void initBoxes() {
    spare.copyFrom(table);
    before.copyFrom(table);
    after.copyFrom(table);
  }

  /** Cushions, pocket jaws and pockets of a table of the half sizes tableWidth, tableLength. */
  public void initPockets() {
    table.setTable(tableWidth, tableLength);
  }

  /** The room's table and the ball sets' copies (head string -tableLength/2, foot spot +). */
  public void setupTable() {
    initPockets();
    initBoxes();
  }

  /** Back to aiming: no stroke under way, the cue tip at rest against the ball. */
  public void resetShot() {
    strokeStart = -1;
    // 65536 is one radius: the tip rests on the ball's surface.
    stateB.cueVel.z = 65536;
  }

  /** Every ball's orientation back to the start. */
  public void updateBalls() {
    for (int i = 0; i < 64; i++) {
      // Only the w component of each four is 2^30 (1.0); x, y, z are 0, the quaternion of no
      // rotation.
      turn[i] = (i & 3) == 0 ? 1073741824 : 0;
    }
    for (int ball = 0; ball < 16; ball++) {
      see(ball);
    }
  }

  /**
   * Rolls each ball's orientation along the way it went since the last call (about the level
   * axis across its path, by the distance over its radius) and copies the balls into ballRows.
   */
  public void syncPositions() {
    for (int ball = 0; ball < 16; ball++) {
      // Only a ball on the table now and last time is rolled; a ball put back, pocketed or taken
      // off gets its new seen position without a spin.
      if (table.getFlag(ball) == 0 && seenX[ball] != Integer.MIN_VALUE) {
        // The second argument is the render z change, which is minus the table's y change because
        // render space is (x, h, -y).
        roll(ball, table.getX(ball) - seenX[ball], seenY[ball] - table.getY(ball));
      }
      see(ball);
      copyRow(table, ball);
    }
  }

  private void see(int ball) {
    // seenY is written even for a ball off the table; seenX's MIN_VALUE alone marks it.
    seenX[ball] = table.getFlag(ball) == 0 ? table.getX(ball) : Integer.MIN_VALUE;
    seenY[ball] = table.getY(ball);
  }

  // ball's row of ballRows, from balls: x, y, velocity, spins (sx, sy, sz), motion and flag
  private void copyRow(BallTable balls, int ball) {
    // Nine ints a row, matching ballRows' 144 = 16 × 9.
    int row = ball * 9;
    ballRows[row] = balls.getX(ball);
    ballRows[row + 1] = balls.getY(ball);
    balls.getVelocity(ball, motionScratch);
    System.arraycopy(motionScratch, 0, ballRows, row + 2, 5);
    ballRows[row + 7] = balls.getMotion(ball);
    ballRows[row + 8] = balls.getFlag(ball);
  }

  // Turns ball's quaternion by a roll of (dx, dz) in render space: (dz, 0, -dx) / d is the axis,
  // and 18543 / 65536 takes d to half the angle in angle units (d / 2R * 262144 / 2pi).
  private void roll(int ball, int dx, int dz) {
    // d is the 16.16 distance rolled; no movement means no turn.
    long d = sqrtFixed((long) dx * dx + (long) dz * dz);
    if (d == 0) {
      return;
    }
    // The half angle in units: 1 inch (65536) gives 18543 units, half of 0.889 rad, since a 1-inch
    // roll turns a ball of radius 1.125 in by 1/1.125 rad.
    fillSinCos((int) (d * 18543 >> 16), sinCos);
    long c = sinCos.second;
    // (rx, 0, rz) is the unit axis (dz, 0, -dx) / d times sin of the half angle, still 2.30;
    // together with c it forms the rotation quaternion.
    long rx = dz * (long) sinCos.first / d;
    long rz = -dx * (long) sinCos.first / d;
    int k = ball * 4;
    long w = turn[k];
    long x = turn[k + 1];
    long y = turn[k + 2];
    long z = turn[k + 3];
    // The rotation quaternion is multiplied on the left of the stored one (Hamilton product with y
    // component 0), so each roll turns the ball about a fixed axis of the table, after the
    // rotations before it.
    long nw = c * w - rx * x - rz * z >> 30;
    long nx = c * x + rx * w - rz * y >> 30;
    long ny = c * y - rx * z + rz * x >> 30;
    long nz = c * z + rx * y + rz * w >> 30;
    // Renormalising each time keeps rounding in the shifts from slowly growing or shrinking the
    // quaternion; squares of 2.30 values are 4.60, whose root is 2.30 again.
    long n = sqrtFixed(nw * nw + nx * nx + ny * ny + nz * nz);
    if (n == 0) {
      return;
    }
    // Dividing each component by the length and shifting by 30 gives a quaternion of length 2^30
    // once more.
    turn[k] = (int) ((nw << 30) / n);
    turn[k + 1] = (int) ((nx << 30) / n);
    turn[k + 2] = (int) ((ny << 30) / n);
    turn[k + 3] = (int) ((nz << 30) / n);
  }

  /**
   * Racks the balls of gameType from the foot spot, the cue ball on the head spot: fifteen in a
   * triangle (EIGHT_BALL_RACK, rotation's ROTATION_RACK); 6-, 9- and 10-ball rack railFactor
   * balls, a triangle of 6 or 10 or a diamond of 9, the 1 at the apex and the money ball
   * (slideFactor) in the middle.
   */
  public void resetRack() {
    int[] order = gameType == 4 ? ROTATION_RACK : EIGHT_BALL_RACK;
    // Six-, nine- and ten-ball build their order from the rack size and money ball instead of a
    // fixed table.
    if (gameType == 3 || gameType == 5 || gameType == 6) {
      order = new int[railFactor];
      // The money ball's number: slideFactor 512 gives 9.
      int money = Integer.numberOfTrailingZeros(slideFactor);
      // Slot 4 is the middle of the third row in all three shapes ({1,2,3}, {1,2,3,2,1},
      // {1,2,3,4}) and gets the money ball; the others take 1, 2, 3 … in turn, skipping it.
      // Nine-ball gives 1, 2, 3, 4, 9, 5, 6, 7, 8.
      for (int slot = 0, next = 1; slot < order.length; slot++) {
        if (next == money) {
          next++;
        }
        order[slot] = slot == 4 ? money : next++;
      }
    }
    int n = order.length;
    table.clear();
    // The row shape is chosen by count: 6, 9 and 10 have their own, anything else (15) the
    // five-row triangle.
    table.rack(order, RACK_ROWS[n == 6 ? 0 : n == 9 ? 1 : n == 10 ? 2 : 3]);
    // The cue ball on the head spot: x 0, halfway from the middle to the head end.
    table.setBall(0, 0, -(table.halfLength >> 1));
    updateBalls();
  }

  /**
   * After a finished match (flags bit 8): a new game, the balls racked, the table open and the
   * break to come. While a match goes on it leaves everything as it is, so that Pause Game and
   * Pause Career (which clear bit 8 first) save the table as it stands.
   */
  public void newGame() {
    // Bit 8 of flags marks a finished match; bit 1 is the break, bit 2 ball in hand, bit 4 in hand
    // behind the head string.
    if ((stateB.flags & 8) == 0) {
      return;
    }
    resetRack();
    // Only the break bit remains set: no ball in hand, not finished.
    stateB.flags = 1;
    stateB.targetBall = 0;
    updateRack();
  }

  /** After a rack or a restore: no shot under way, and a replay starts from this layout. */
  public void updateRack() {
    running = IDLE;
    // Saving here makes a Retake or Replay of the first shot start from this layout.
    saveState();
    syncPositions();
  }

  public void applySettings() {
    applyRules();
  }

  /**
   * Sets the game (1 straight pool, 2 eight-ball, 3 nine-ball, 4 rotation, 5 six-ball, 6 ten-ball)
   * and its constants: railFactor the rack size, slideFactor the money ball's mask.
   */
  public void setupMode(int gameType) {
    this.gameType = (short) gameType;
    // Example: gameType 3 (nine-ball) gives rollFactor 64, slideFactor 512 and railFactor 9.
    rollFactor = gameType == 5 ? 512 : gameType == 6 ? 32 : 64;
    slideFactor = gameType == 5 ? 64 : gameType == 6 ? 1024 : 512;
    railFactor = gameType == 5 ? 6 : gameType == 6 ? 10 : 9;
  }

  /** The first rack of a match: racked, the break to come; the caller picks the breaker. */
  public void resetTable() {
    newRack();
    // newRack already cleared fouls, flags and groups; the foul message and the HUD's foul state
    // go here too.
    stateB.foulType = 0;
    foulPending = false;
    cueBallPocketed = false;
  }

  /** The next number, 0..32767, of a generator seeded from the clock; bit 0 picks the breaker. */
  public int nextRandom() {
    // A linear congruential step on an int that wraps on overflow; bits 16..30 of the result are
    // returned, the higher half of the state being the better spread.
    randomSeed = randomSeed * 1103515245 + 12345;
    return randomSeed >>> 16 & 32767;
  }

  /**
   * Writes the game, the match record and the balls (Pause Game, Pause Career); readState reads
   * them back.
   */
  public void writeState(DataReader out) {
    RenderSnapshot s = stateB;
    // Fourteen header ints, then six per player, then three per ball (flag, x, y): readState reads
    // them back in exactly this order and count, so a change here must be made there too.
    int[] values = {gameType, playerMode, aiSkill, currentColor, s.currentPlayer, s.flags,
        s.targetBall, s.foulType, s.raceLength, s.pointTarget, s.turnCount, s.shotCount,
        s.humanPlayer, s.gameMode};
    out.writeInts(values, values.length);
    for (int p = 0; p < 2; p++) {
      int[] player = {s.points[p], s.gamesWon[p], s.fouls[p], s.players[p], cueAngle[p],
          cuePower[p]};
      out.writeInts(player, player.length);
    }
    for (int i = 0; i < 16; i++) {
      // The flag is 16 for a ball off the table and 0 on it; applyRules puts back only flag-0
      // balls.
      int[] ball = {getSpriteFlag(i), table.getX(i), table.getY(i)};
      out.writeInts(ball, 3);
    }
  }

  /**
   * Reads what writeState wrote. The balls go on the table when applySettings runs in a built
   * room (PoolGame reads the state before the room exists and racks it when building it).
   */
  public void readState(DataReader in) {
    RenderSnapshot s = stateB;
    int[] v = new int[14];
    in.readInts(v, 14);
    // setupMode runs first, so the rack size and money ball fit the game read.
    setupMode(v[0]);
    playerMode = v[1];
    aiSkill = (short) v[2];
    currentColor = v[3];
    // Each value is narrowed back to its field's own type as it was widened on writing.
    s.currentPlayer = (byte) v[4];
    s.flags = (byte) v[5];
    s.targetBall = (byte) v[6];
    s.foulType = (byte) v[7];
    s.raceLength = (short) v[8];
    s.pointTarget = (short) v[9];
    s.turnCount = (short) v[10];
    s.shotCount = (short) v[11];
    s.humanPlayer = (byte) v[12];
    s.gameMode = (byte) v[13];
    for (int p = 0; p < 2; p++) {
      in.readInts(v, 6);
      s.points[p] = v[0];
      s.gamesWon[p] = (short) v[1];
      s.fouls[p] = (short) v[2];
      s.players[p] = (byte) v[3];
      cueAngle[p] = v[4];
      cuePower[p] = v[5];
    }
    // The 48 ball ints (16 × flag, x, y) are held back, because the room's table may not exist
    // yet.
    in.readInts(savedLayout, 48);
    layoutPending = true;
    updateActive();
  }

  // The rules part of applySettings: the match's players (0 the human, 1 the opponent) and game
  // mode, and, in a built room, the balls that readState read.
  private void applyRules() {
    if (main != null) {
      // Without a PoolGame the game mode is left as it is.
      stateB.gameMode = (byte) main.gameMode;
    }
    stateB.players[0] = 0;
    stateB.players[1] = 1;
    stateB.humanPlayer = 0;
    // The saved layout is applied once, as soon as there is no PoolGame or its scene exists;
    // layoutPending stays set until then.
    if (layoutPending && (main == null || main.scene != null)) {
      layoutPending = false;
      for (int i = 0; i < 16; i++) {
        // Every ball comes off first, so a ball pocketed in the saved match stays off.
        table.removeBall(i);
      }
      for (int i = 0; i < 16; i++) {
        if (savedLayout[3 * i] == 0) {
          table.setBall(i, savedLayout[3 * i + 1], savedLayout[3 * i + 2]);
        }
      }
      // Saves the restored layout for a Retake or Replay and refreshes the drawing data.
      updateRack();
    }
  }

  // ---------------------------------------------------------------------------------------------
  // balls and the cue, as the drawing and the controls see them

  /**
   * ball's model matrix (its orientation, the centre at (x, h, -y) in render space) and shadow
   * matrix (the same place, no rotation): 16.16, column by column.
   */
  public void getBallMatrices(int ball, int[] model, int[] shadow) {
    int k = ball * 4;
    long w = turn[k];
    long x = turn[k + 1];
    long y = turn[k + 2];
    long z = turn[k + 3];
    long one = 1L << 30;
    // The standard quaternion-to-rotation matrix, column by column: each 2.30 product is shifted
    // back by 30 and the result by 14 more to go from 2.30 to 16.16. The quaternion (2^30, 0, 0,
    // 0) gives 65536 on the diagonal.
    model[0] = (int) (one - 2 * (y * y + z * z >> 30) >> 14);
    model[1] = (int) (2 * (x * y + w * z >> 30) >> 14);
    model[2] = (int) (2 * (x * z - w * y >> 30) >> 14);
    model[4] = (int) (2 * (x * y - w * z >> 30) >> 14);
    model[5] = (int) (one - 2 * (x * x + z * z >> 30) >> 14);
    model[6] = (int) (2 * (y * z + w * x >> 30) >> 14);
    model[8] = (int) (2 * (x * z + w * y >> 30) >> 14);
    model[9] = (int) (2 * (y * z - w * x >> 30) >> 14);
    model[10] = (int) (one - 2 * (x * x + y * y >> 30) >> 14);
    for (int i = 0; i < 16; i++) {
      // Indexes 0, 5, 10 and 15 are the diagonal of a 4 × 4 column-major matrix: an identity for
      // the shadow.
      shadow[i] = i % 5 == 0 ? 65536 : 0;
    }
    model[3] = 0;
    model[7] = 0;
    model[11] = 0;
    model[12] = shadow[12] = table.getX(ball);
    // The centre sits one radius above the bed, at height 0.
    model[13] = shadow[13] = BALL_RADIUS;
    model[14] = shadow[14] = -table.getY(ball);
    model[15] = 65536;
  }

  /** out = {x, height of the centre, y} of ball, 16.16 inches (at its pocket once pocketed). */
  public void getSpritePosition(int ball, int[] out) {
    table.getPosition(ball, out);
  }

  /**
   * Puts ball at (position[0], position[2]) if it fits there: on the bed, off the pockets and
   * the other balls, and for the cue ball with stateB.flags bit 4 behind the head string. A
   * refused place leaves the ball where it was.
   */
  public void setSpritePosition(int ball, int[] position) {
    // Only the cue ball is held behind the head string, and only while flag 4 is set.
    if (table.place(ball, position[0], position[2], ball == 0 && (stateB.flags & 4) != 0)) {
      // Redraws the aim aid and refreshes seen positions and rows; syncPositions rolls the ball's
      // orientation over the move too.
      markDirty();
      syncPositions();
    }
  }

  /** 16 if ball is off the table, else 0. */
  public int getSpriteFlag(int ball) {
    return table.getFlag(ball);
  }

  /**
   * How far (16.16) ball activeSlot can go along the 2.30 unit (dirX, dirZ) before it touches a
   * ball, a cushion or a pocket.
   */
  public int measureLength(int dirX, int dirZ) {
    int length = table.castRay(activeSlot, dirX, dirZ, hitScratch);
    // A negative length means the ray met nothing, reported as unlimited.
    return length < 0 ? Integer.MAX_VALUE : length;
  }

  /** The ball in hand is picked up: a stroke not yet under way is dropped. */
  public void resetPendingFlag() {
    strokeStart = -1;
  }

  /**
   * The cue's elevation (angle units) for the aim vector aim (2.30, the shot goes along -aim)
   * and the tip's offset tip.x, tip.y on the ball (16.16 radii): the least that clears the other
   * balls and the rail behind the cue ball, and at least stateB.range, or 1024 where that is
   * higher.
   */
  public int castRay(Vec3 aim, Vec3 tip) {
    return table.cueElevation(-aim.x, -aim.z, tip.x, tip.y, Math.min(stateB.range, 1024));
  }

  /**
   * The cue's pose for PoolGame.updateCamera: yaw the aim (stateB.angle), pitch the elevation
   * (range), and cameraPos such that the tip sits at stateB.cueVel (x right and y up on the ball
   * face, z back along the cue, in radii) from the ball's centre, in the cue's axes.
   */
  public void updateView() {
    RenderSnapshot s = stateB;
    // sin and cos of the cue's elevation, which the cue's pose below splits the ball radius by.
    fillSinCos(s.range, sinCos);
    s.yaw = s.angle;
    s.pitch = s.range;
    // The tip's offset on the ball, in inches: x mirrored, y lowered by cos(elevation) · R and z
    // pushed back by sin(elevation) · R; at elevation 0 that is one radius straight down.
    s.cameraPos.x = -radii(s.cueVel.x);
    s.cameraPos.y = -radii(s.cueVel.y) - mulFixed(sinCos.second, BALL_RADIUS);
    s.cameraPos.z = radii(s.cueVel.z) + mulFixed(sinCos.first, BALL_RADIUS);
  }

  // v ball radii (16.16) in inches
  private static int radii(int v) {
    // Example: 65536 (one radius) gives BALL_RADIUS, and 32768 half of it.
    return (int) ((long) v * BALL_RADIUS >> 16);
  }

  /** The balls' derived data and the cue's pose, after the balls or the aim changed. */
  public void refresh() {
    syncPositions();
    updateView();
  }

  // ---------------------------------------------------------------------------------------------
  // the shot

  /** Keeps the record (stateA) and the balls as they are before the shot, for the replays. */
  public void saveState() {
    stateA.copyFrom(stateB);
    before.copyFrom(table);
    // The orientations are kept with the balls, so a replay turns the balls as they were.
    System.arraycopy(turn, 0, turnBefore, 0, 64);
  }

  /** The aim or the stroke changed: the aim aid draws its lines again. */
  public void markDirty() {
    if (camera != null) {
      // Without a camera there is no aim aid to redraw.
      camera.needsReset = true;
    }
  }

  /** A new shot: its log (first contact, rails, pockets) is cleared and the stroke is armed. */
  public void beginFrame() {
    table.clearLog();
    // Sounds left from the aim aid or a previous shot must not be played as this shot's.
    table.clearSounds();
    strokeStart = -1;
  }

  /** The Shoot button's shot: what the cue view does around its own stroke (applyVelocity). */
  public void prepareShot() {
    markDirty();
    // A new shot starts with no hits counted and no foul shown.
    stateB.hitCount = 0;
    foulPending = false;
    cueBallPocketed = false;
    beginFrame();
  }

  /** The keyboard's shot: the cue strokes by itself (tryFinish, beginOrbit, advanceOrbit). */
  public void passTurn() {
    strokeStart = -1;
  }

  /** 1 once the table is still, so that the stroke can start. */
  public int tryFinish() {
    return running == IDLE ? 1 : 0;
  }

  /** Starts the stroke: the cue tip goes back from where it is, farther for a harder shot. */
  public void beginOrbit() {
    strokeStart = timer.elapsed();
    strokeFrom = stateB.cueVel.z;
    // A harder stroke draws back farther: a strength of 9830400 adds 102400, so strokeBack =
    // 167936, about 2.56 radii.
    strokeBack = 65536 + stateB.strength / 96;
  }

  /**
   * The stroke, on stateB.cueVel.z (the tip's distance from the ball's centre, radii): back in
   * 400 ms, then forward in 150 ms to the ball; 1 once it is there.
   */
  public int advanceOrbit() {
    if (strokeStart < 0) {
      // The stroke starts on the first call, so callers need not call beginOrbit first.
      beginOrbit();
    }
    int t = timer.elapsed() - strokeStart;
    if (t < 400) {
      // Linear from strokeFrom to strokeBack over 400 ms; the long product keeps large strengths
      // from overflowing.
      stateB.cueVel.z = strokeFrom + (int) ((long) (strokeBack - strokeFrom) * t / 400);
      return 0;
    }
    if (t < 550) {
      // Forward from strokeBack to the surface (65536) in 150 ms: at t = 475 the tip is halfway
      // there.
      stateB.cueVel.z = strokeBack + (int) ((long) (65536 - strokeBack) * (t - 400) / 150);
      return 0;
    }
    stateB.cueVel.z = 65536;
    strokeStart = -1;
    return 1;
  }

  /** The cue strikes the cue ball: stateB's strength, aim (angle), tip offset and elevation. */
  public void startShot() {
    RenderSnapshot s = stateB;
    // The stroke is kept so that Retake and Replay can play the same shot again.
    stroke[0] = s.strength;
    stroke[1] = s.angle;
    stroke[2] = s.cueVel.x;
    stroke[3] = s.cueVel.y;
    stroke[4] = s.range;
    strike();
    // Set after strike, whose startRun has started the clock the shot is paced by.
    running = SHOT;
  }

  private void strike() {
    table.silent = false;
    // strikeHeading sets the cue ball moving; the other balls stay as they are.
    table.strikeHeading(stroke[0], stroke[1], stroke[2], stroke[3], stroke[4]);
    // The cue's own sound is played at once, at the strike.
    playSounds();
    startRun();
  }

  /** The balls run in real time from now on (tryCommit, checkTimeout). */
  public void startRun() {
    runStart = timer.elapsed();
    runSteps = 0;
  }

  /** Once a tick in a shot: the balls go on to the present; 1 if they moved, -1 once still. */
  public int tryCommit() {
    return running == SHOT ? run() : -1;
  }

  // Steps the shot or replay up to the present, 1024 steps a second but at most 256 a tick (a
  // slow frame slows the balls down); 1 if the balls moved, 0 if not, -1 once they are still.
  private int run() {
    // Due steps are those the clock asks for (1024 a second) minus those done: 500 ms after the
    // start 512 are due, and after 200 done that is 312.
    int due = (int) ((timer.elapsed() - runStart) * 1024L / 1000) - runSteps;
    if (due > 256) {
      // Beyond 256 the surplus is counted as done but never simulated: in the example 56 are
      // skipped and runSteps becomes 512, so the balls fall behind the clock instead of jumping.
      runSteps += due - 256;
      due = 256;
    }
    runSteps += due;
    // step() returns false once every ball is still, ending the loop early.
    for (int n = 0; n < due && table.step(); n++) {
    }
    playSounds();
    syncPositions();
    if (!table.isMoving()) {
      running = IDLE;
      return -1;
    }
    // 0 means the clock had no step due yet this tick.
    return due > 0 ? 1 : 0;
  }

  // Sends the table's new sounds to the mixer (slots 0 ball, 1 cue, 2 rail, 3 pocket), softer for
  // a slower hit, unless the sound is off.
  private void playSounds() {
    BallTable t = table;
    // Without a PoolGame the sound counts as on.
    if (audio != null && (main == null || main.soundOn)) {
      for (int k = 0; k < t.soundCount; k++) {
        // The volume argument grows as soundVolume falls: 65536 - soundVolume, scaled by 64.
        audio.scheduleEvent(t.soundKind[k], 0, timer.elapsed(), (65536 - t.soundVolume[k]) * 64);
      }
    }
    // Cleared whether played or not, so muted sounds never pile up.
    t.clearSounds();
  }

  /** Runs the shot or replay under way to its end at once, without sounds. */
  public void drainPending() {
    // The pause menu opens after this, and its Resign concedes for the player at the table now.
    updateActive();
    // With nothing running only the active player is updated.
    if (running == IDLE) {
      return;
    }
    table.silent = true;
    // Runs the table to rest with no step limit and no pacing.
    while (table.step()) {
    }
    table.silent = false;
    table.clearSounds();
    if (running == REPLAY) {
      // A drained replay ends with the balls as they were after the real shot, not where the
      // replay left them.
      restoreAfterShot();
    }
    running = IDLE;
    syncPositions();
  }

  /** Stops the shot under way where it is (the game closes); a replay puts back the layout. */
  public void abortShot() {
    if (running == REPLAY) {
      restoreAfterShot();
    }
    // The balls stop where they are.
    table.settle();
    running = IDLE;
    syncPositions();
  }

  /** Once a frame: drops the sounds that no shot sent on. */
  public void pruneNodes() {
    table.clearSounds();
    spare.clearSounds();
  }

  // replay of the last shot

  /**
   * Retake (state 19): the balls and the match record go back to before the last shot, and
   * stateB takes that shot's stroke again.
   */
  public void refreshRack() {
    // Draining first ends any shot or replay, so nothing keeps stepping the balls after they are
    // put back.
    drainPending();
    RenderSnapshot s = stateB;
    s.copyFrom(stateA);
    // The stroke is restored after the copy, because stateA's strength is by then the aim aid's
    // power.
    s.strength = stroke[0];
    s.angle = stroke[1];
    s.cueVel.x = stroke[2];
    s.cueVel.y = stroke[3];
    s.range = stroke[4];
    // Puts back the balls and their orientations from before the shot.
    restore(before, turnBefore);
  }

  /**
   * Replay (state 17): keeps the balls as they are, puts back the layout before the last shot
   * and plays its stroke again, in real time (checkTimeout), without the rules.
   */
  public void startPhase() {
    drainPending();
    // The balls after the shot are kept so restoreAfterShot can put them back when the replay
    // ends.
    after.copyFrom(table);
    System.arraycopy(turn, 0, turnAfter, 0, 64);
    restore(before, turnBefore);
    strike();
    // REPLAY makes tryCommit return -1 and checkTimeout run the balls, so the rules never see a
    // replay.
    running = REPLAY;
  }

  /** Once a tick in a replay, as tryCommit. */
  public int checkTimeout() {
    return running == REPLAY ? run() : -1;
  }

  /** After a replay: the balls as they were after the shot. */
  public void restoreAfterShot() {
    running = IDLE;
    restore(after, turnAfter);
  }

  private void restore(BallTable layout, int[] turns) {
    table.copyFrom(layout);
    // see() runs for every ball before syncPositions, so the jump to the restored layout is not
    // rolled as movement.
    System.arraycopy(turns, 0, turn, 0, 64);
    for (int ball = 0; ball < 16; ball++) {
      see(ball);
    }
    syncPositions();
  }

  // ---------------------------------------------------------------------------------------------
  // aim-aid prediction on a copy of the balls (StatusPanel)

  /**
   * The aim aid's start: a copy of the balls (the live ones stay as they are) struck as stateB
   * aims, at speed power; ballRows takes the copy's balls and the ring starts at entry 0.
   */
  public void prepareFrame(int power) {
    RenderSnapshot s = stateB;
    // The copy is struck, not the live table: the aim aid never moves the real balls.
    spare.copyFrom(table);
    spare.silent = false;
    spare.strikeHeading(power, s.angle, s.cueVel.x, s.cueVel.y, s.range);
    ringBase = 0;
    movingCount = 0;
    stepTime = 0;
    hitBall = 0;
    for (int ball = 0; ball < 16; ball++) {
      // ballRows now holds the copy's balls, not the live ones, until the next syncPositions.
      copyRow(spare, ball);
    }
  }

  /** movingCount: how many balls of the copy still slide or roll (0 once every one is still). */
  public void solve() {
    movingCount = 0;
    for (int ball = 0; ball < 16; ball++) {
      // A ball counts if either motion bit is set; pocketed or still balls do not.
      if ((spare.getMotion(ball) & (BallTable.SLIDING | BallTable.ROLLING)) != 0) {
        movingCount++;
      }
    }
  }

  /**
   * Runs the copy to its next event, 4 s at most: a ball meets a ball, a cushion or a pocket, a
   * ball stops, or after the first contact a ball ends its slide. stepTime is the time it took
   * (ms); the ring moves on a block (shiftBlock).
   */
  public void advanceOne() {
    // Masks before the first step: one bit per ball moving, and per ball sliding.
    int moving = motionMask(BallTable.SLIDING | BallTable.ROLLING);
    int sliding = motionMask(BallTable.SLIDING);
    int steps = 0;
    boolean event = false;
    while (!event && steps < 4096) {
      // Sounds are cleared before each step, so soundCount after it counts only that step's ball,
      // rail and pocket contacts.
      spare.clearSounds();
      if (!spare.step()) {
        break;
      }
      steps++;
      int nowMoving = motionMask(BallTable.SLIDING | BallTable.ROLLING);
      int nowSliding = motionMask(BallTable.SLIDING);
      // An event is a contact of any kind, a ball coming to rest, or, once the cue ball has
      // touched a ball, a ball that was sliding now rolling while still moving; the loop ends at
      // the first one or after 4096 steps.
      event = spare.soundCount > 0 || (moving & ~nowMoving) != 0
          || spare.firstHit >= 0 && (sliding & ~nowSliding & nowMoving) != 0;
      moving = nowMoving;
      sliding = nowSliding;
    }
    spare.clearSounds();
    // Integer division: a gap of only a few steps can come out as 0 ms.
    stepTime = steps * 1000 / BallTable.STEPS_PER_SECOND;
    shiftBlock();
  }

  // the balls of the copy whose motion is one of kinds
  private int motionMask(int kinds) {
    int mask = 0;
    for (int ball = 0; ball < 16; ball++) {
      if ((spare.getMotion(ball) & kinds) != 0) {
        mask |= 1 << ball;
      }
    }
    return mask;
  }

  /**
   * The ring moves on a block of 16 entries (wrapping at 2048) that takes the copy's balls as
   * they are: entry k ball k, or in the limited aim aid (limitedAim) entry 1 the ball hitBall.
   */
  public void shiftBlock() {
    // The ring wraps at 2048: a base of 2032 plus 16 becomes 0.
    ringBase = (ringBase + 16) & 2047;
    for (int k = 0; k < 16; k++) {
      // In the limited aim aid entry 1 tracks hitBall instead of ball 1.
      refreshSlot(ringBase + k, limitedAim && k == 1 ? hitBall : k);
    }
    passCount++;
  }

  /** Whether entry blockEntry of the current block moved since the block before. */
  public boolean entryMoved() {
    int entry = ringBase + blockEntry;
    // The block before, wrapping back: a ringBase of 0 compares with the block at 2032.
    int last = (ringBase == 0 ? 2032 : ringBase - 16) + blockEntry;
    return ringX[entry] != ringX[last] || ringY[entry] != ringY[last];
  }

  /** The limited aim aid: hitBall becomes the first ball that the cue ball met, if any. */
  public boolean findHitBall() {
    // firstHit is -1 when the cue ball touched nothing; 0 is never an object ball, so both leave
    // hitBall as it was.
    if (spare.firstHit > 0) {
      hitBall = spare.firstHit;
    }
    return spare.firstHit > 0;
  }

  /** out[offset..offset+2] = the ring entry's place in render space: (x, 0, -y). */
  public void storeVertex(int entry, int[] out, int offset) {
    out[offset] = ringX[entry];
    // Every entry is drawn on the bed's level.
    out[offset + 1] = 0;
    out[offset + 2] = -ringY[entry];
  }

  /** Ring entry entry takes ball of the copy: its motion (flags[]: 1, 2, 4, 8, 16) and place. */
  public void refreshSlot(int entry, int ball) {
    flags[entry] = (byte) spare.getMotion(ball);
    ringX[entry] = spare.getX(ball);
    ringY[entry] = spare.getY(ball);
  }

  // ---------------------------------------------------------------------------------------------
  // rules at the end of a shot, and the pause menu's requests

  // Eight-ball groups: solids 1-7, stripes 9-15.
  static final int SOLIDS = 0xfe;
  static final int STRIPES = 0xfe00;

  /** Balls 1-15 still on the table (bit i for ball i), as buildMatchMask last found them. */
  public int matchMask;
  // the state of nextRandom
  private int randomSeed = (int) System.nanoTime();
  // A ball layout that readState read (flag, x, y a ball), put on the table once a room is built.
  private final int[] savedLayout = new int[48];
  /**
   * Set by readState and cleared when applyRules puts the saved layout on the table.
   */
  private boolean layoutPending;

  /**
   * The rules after each shot, from the ball table's log of it: the foul and its message, ball in
   * hand, groups, points, spotting, whose turn it is, the end of the rack and of the match.
   */
  public void advanceState() {
    BallTable t = table;
    RenderSnapshot s = stateB;
    if (playerMode == 0) {
      // practice has one player, whoever the first break fell to
      s.currentPlayer = 0;
    }
    int p = s.currentPlayer;
    int other = 1 - p;
    boolean breakShot = (s.flags & 1) != 0;
    // Bit 0 of pocketMask is the cue ball, taken out here and read on its own as the scratch.
    int potted = t.pocketMask & 0xfffe;
    boolean scratch = (t.pocketMask & 1) != 0;
    // matchMask after the shot; the potted balls are added back below to get the balls of the
    // shot's start.
    buildMatchMask();
    // the object balls on the table when the shot began
    int onTable = matchMask | potted;
    // A player shoots at the 8 when the groups are set and the shooter's group is empty from the
    // start of the shot.
    boolean onEight = gameType == 2 && s.targetBall != 0 && (group(p) & onTable) == 0;
    int first = t.firstHit;
    int foul = 0;
    if (first < 0) {
      // No contact at all is foul 12, and takes precedence over every other foul.
      foul = 12;
    } else if (gameType >= 3) {
      // Nine-, six-, ten-ball and rotation need the lowest numbered ball on the table at the
      // shot's start: with 3, 5 and 9 left, the 3.
      if (first != Integer.numberOfTrailingZeros(onTable)) {
        foul = 7;
      }
    } else if (gameType == 2 && !breakShot) {
      if (onEight) {
        foul = first != 8 ? 11 : 0;
      } else if (s.targetBall == 0 ? first == 8 : (group(p) >> first & 1) == 0) {
        foul = 10;
      }
    }
    if (foul == 0 && potted == 0) {
      // a ball to a rail after the contact; three on the break
      if (breakShot ? Integer.bitCount(t.railMaskAfterHit) < 3 : t.railMaskAfterHit == 0) {
        foul = breakShot ? 9 : 8;
      }
    }
    // A scratch is reported only when no earlier foul was found, so foul codes rank 12, then 7, 10
    // or 11, then 8 or 9, then 13.
    if (foul == 0 && scratch) {
      foul = 13;
    }
    boolean fouled = foul != 0;
    s.foulType = (byte) foul;
    foulPending = fouled;
    cueBallPocketed = scratch;
    // Clears the break, ball-in-hand and head-string bits; a foul sets the in-hand bits again
    // below.
    s.flags &= ~7;
    s.shotCount++;
    // A run of fouls: counted up on a foul, back to 0 on any legal shot.
    s.fouls[p] = (short) (fouled ? s.fouls[p] + 1 : 0);
    int winner = -1;
    int spot = 0;
    boolean keep = false;
    switch (gameType) {
      case 1:
        // straight pool: a point a ball; a foul costs one, the third in a row sixteen
        if (fouled) {
          spot = potted;
          // Third foul in a row: fouls[p] going from 2 to 3 costs 16 points and restarts the
          // count.
          s.points[p] -= s.fouls[p] >= 3 ? 16 : 1;
          if (s.fouls[p] >= 3) {
            s.fouls[p] = 0;
          }
        } else if (potted != 0) {
          keep = true;
          // Points stop at pointTarget, and reaching it ends the match.
          s.points[p] = Math.min(s.points[p] + Integer.bitCount(potted), s.pointTarget);
          if (s.points[p] == s.pointTarget) {
            s.flags |= 8;
          }
        }
        break;
      case 2:
        if ((potted & 256) != 0 && !breakShot) {
          // the 8 ends the rack: won only after the group, in the called pocket, without a foul
          winner = onEight && !fouled && pocketOf(8) == currentColor ? p : other;
          break;
        }
        if (fouled) {
          spot = potted;
          break;
        }
        // the 8 made on the break comes back
        spot = potted & 256;
        if (s.targetBall == 0 && !breakShot && potted != 0) {
          // the first ball made on an open table gives the shooter its group
          int ball = 0;
          // Walks the pocket log backwards, so the last assignment is the earliest ball made that
          // is not the 8.
          for (int k = t.pocketCount - 1; k >= 0; k--) {
            if (t.pocketBall[k] != 0 && t.pocketBall[k] != 8) {
              ball = t.pocketBall[k];
            }
          }
          // targetBall is 1 plus the number of the player who has the solids: if player 1 makes
          // the 11 first, the other (0) has the solids and targetBall becomes 1.
          s.targetBall = (byte) ((ball < 8 ? p : other) + 1);
        }
        // On an open table any ball made keeps the turn; otherwise only a ball of the shooter's
        // group does.
        keep = (potted & (s.targetBall == 0 ? 0xfffe : group(p))) != 0;
        break;
      case 4:
        // rotation: the numbers of the balls made; 61 of the 120 win the rack
        if (fouled) {
          spot = potted;
          break;
        }
        keep = potted != 0;
        for (int b = 1; b < 16; b++) {
          // Adds each potted ball's number: making the 2 and the 7 is worth 9.
          s.points[p] += (potted >> b & 1) * b;
        }
        if (s.points[p] > 60) {
          winner = p;
        }
        break;
      default:
        // nine-, six- and ten-ball: the money ball wins, also on a combination or the break
        if (fouled) {
          // Only the money ball is spotted after a foul; others made stay down.
          spot = potted & slideFactor;
          if (s.fouls[p] >= 3) {
            // The third foul in a row loses the rack.
            winner = other;
          }
        } else {
          winner = (potted & slideFactor) != 0 ? p : -1;
          keep = potted != 0;
        }
        break;
    }
    if (winner >= 0) {
      // endRack decides the next rack or the end of the match itself, so none of the spotting,
      // placing or turn change below applies.
      endRack(winner);
      return;
    }
    for (int b = 1; b < 16; b++) {
      if ((spot >> b & 1) != 0) {
        // Spotting follows the ball order, low numbers first.
        t.spot(b);
      }
    }
    if (fouled) {
      // ball in hand; after a foul on the eight-ball break, behind the head string
      s.flags |= gameType == 2 && breakShot ? 6 : 2;
    }
    // The cue ball is placed after a scratch, or when it must be behind the head string and stands
    // past it.
    if (scratch || (s.flags & 4) != 0 && t.getY(0) > -(t.halfLength >> 1)) {
      placeCueBall();
    }
    if (!keep && playerMode != 0) {
      s.currentPlayer = (byte) other;
      s.turnCount++;
    }
    buildMatchMask();
    // Straight pool racks again once fewer than two object balls remain.
    if (gameType == 1 && Integer.bitCount(matchMask) < 2) {
      rerack();
    }
    updateActive();
    syncPositions();
  }

  // the balls of player p's group in eight-ball; none while the table is open
  private int group(int p) {
    // targetBall 1 gives player 0 the solids and player 1 the stripes; 2 the other way round.
    return stateB.targetBall == 0 ? 0 : stateB.targetBall == p + 1 ? SOLIDS : STRIPES;
  }

  // the pocket that ball went into on the last shot, or -1
  private int pocketOf(int ball) {
    BallTable t = table;
    // Read from the last shot's pocket log, so a ball made earlier gives -1.
    for (int k = 0; k < t.pocketCount; k++) {
      if (t.pocketBall[k] == ball) {
        return t.pocketHole[k];
      }
    }
    return -1;
  }

  // Ball in hand: the cue ball on the head string's middle, or the nearest free place behind it.
  private void placeCueBall() {
    BallTable t = table;
    // Searches outwards from the middle, x = 0, ±R, ±2R …, and for each x from the head string
    // back towards the head rail in radius steps; the first place that fits wins. If nothing fits,
    // the cue ball stays where it was.
    for (int x = 0; x < t.halfWidth; x += BALL_RADIUS) {
      for (int y = -(t.halfLength >> 1); y > -t.halfLength; y -= BALL_RADIUS) {
        if (t.place(0, x, y, true) || t.place(0, -x, y, true)) {
          return;
        }
      }
    }
  }

  // Straight pool: with one object ball left (or none), the pocketed ones are racked again, the
  // apex left empty for the one left. A ball in the way of the rack goes to the head spot; a cue
  // ball in the way is in hand behind the head string.
  private void rerack() {
    BallTable t = table;
    int[] rack = new int[15];
    int n = 0;
    int left = 0;
    // Pocketed balls go into the rack; the last ball found on the table is the one left, 0 if none
    // is.
    for (int b = 1; b < 16; b++) {
      if (t.getFlag(b) != 0) {
        rack[n++] = b;
      } else {
        left = b;
      }
    }
    int x = t.getX(left);
    int y = t.getY(left);
    int cueX = t.getX(0);
    int cueY = t.getY(0);
    boolean cueOn = t.getFlag(0) == 0;
    // The cue ball and the ball left come off, so the rack is not blocked by them.
    t.removeBall(0);
    if (left != 0) {
      t.removeBall(left);
    }
    // Fourteen balls leave the apex empty (0 + 2 + 3 + 4 + 5 = 14); fifteen fill it.
    t.rack(rack, new int[] {n == 15 ? 1 : 0, 2, 3, 4, 5});
    int head = -(t.halfLength >> 1);
    // The ball left goes back to its place if that is free, or to the head spot and then a radius
    // towards the foot each try, up to the foot end.
    while (left != 0 && !t.place(left, x, y, false) && head < t.halfLength) {
      // in the rack's way: to the head spot, or as near to it as it fits towards the foot
      x = 0;
      y = head;
      head += BALL_RADIUS;
    }
    // A cue ball off the table or in the rack's way goes in hand behind the head string (flags 2
    // and 4).
    if (!cueOn || !t.place(0, cueX, cueY, false)) {
      placeCueBall();
      stateB.flags |= 6;
    }
  }

  // The rack is won: a game to the winner (in practice only the player's count), the end of the
  // match at the race length, or else a new rack that the winner breaks.
  private void endRack(int winner) {
    RenderSnapshot s = stateB;
    // In practice only the player's own wins (winner 0) are counted.
    if (playerMode != 0 || winner == 0) {
      s.gamesWon[winner]++;
      if (s.gamesWon[winner] >= s.raceLength) {
        // Clamped to the race length and marked as the match's end; no new rack is racked.
        s.gamesWon[winner] = s.raceLength;
        s.flags |= 8;
        return;
      }
    }
    // In practice player 0 always breaks; otherwise the rack's winner does.
    s.currentPlayer = (byte) (playerMode == 0 ? 0 : winner);
    s.turnCount++;
    newRack();
  }

  // A new rack: the balls racked, the break to come (and the session, over at the last match's
  // end, open), the table open, no fouls and (rotation) no points; the current player breaks.
  private void newRack() {
    // The breaker is read before racking and put back after, with the new rack's record set after
    // updateRack.
    byte breaker = stateB.currentPlayer;
    resetRack();
    updateRack();
    RenderSnapshot s = stateB;
    s.currentPlayer = breaker;
    s.flags = 1;
    s.targetBall = 0;
    s.fouls[0] = 0;
    s.fouls[1] = 0;
    if (gameType == 4) {
      s.points[0] = 0;
      s.points[1] = 0;
    }
    updateActive();
  }

  // the player for whom the pause menu's Resign concedes: the one at the table, or the human
  // against the computer
  private void updateActive() {
    // Against the computer Resign always stands for the human; otherwise for whoever is at the
    // table.
    activePlayer = playerMode == 2 ? stateB.humanPlayer : stateB.currentPlayer;
  }

  /** Finds the balls 1-15 still on the table (matchMask). */
  public void buildMatchMask() {
    int mask = 0;
    for (int i = 1; i < 16; i++) {
      // getSpriteFlag gives 16 for a ball off the table, so every other value counts as on.
      if (getSpriteFlag(i) != 16) {
        mask |= 1 << i;
      }
    }
    matchMask = mask;
  }

  /** Eight-ball: the player at the table has no ball of the group left, so plays the 8. */
  public boolean hasMatch() {
    // Rebuilt first so the answer fits the table as it stands.
    buildMatchMask();
    return gameType == 2 && stateB.targetBall != 0
        && (group(stateB.currentPlayer) & matchMask) == 0;
  }

  /** The player resigns the match: the other gets the race length (straight pool: the points). */
  public void concede(int player) {
    if (gameType == 1) {
      // Straight pool is won on points, the other games on racks.
      stateB.points[1 - player] = stateB.pointTarget;
    } else {
      stateB.gamesWon[1 - player] = stateB.raceLength;
    }
  }

  /** Closes the match with its result as it stands: the session is over. */
  public void recordResult() {
    stateB.flags |= 8;
    foulPending = false;
  }

  /** The shot was miscalled: the player at the table loses it, without ball in hand. */
  public void callMiscall() {
    // Practice has no opponent to hand the table to, so nothing changes.
    if (playerMode != 0) {
      stateB.currentPlayer ^= 1;
      // Clears ball in hand and head string (bits 2 and 4): the next player shoots from where the
      // cue ball lies.
      stateB.flags &= ~6;
      stateB.turnCount++;
      foulPending = false;
      updateActive();
    }
  }

  /** Quit: the human player loses the match, which ends. */
  public void forfeitMatch() {
    concede(stateB.humanPlayer);
    recordResult();
  }

  // ---------------------------------------------------------------------------------------------
  // computer player (ShotState)

  // The computer's search: beginSearch lists the candidate shots in cells (pots first: each legal
  // ball into each pocket along the ghost-ball line, with a clear way for both balls; the break
  // on a break shot), think plays them one after another on the trial table, a few a frame, and
  // rates each by what the rules would make of it; with no pot worth playing it goes on to
  // safeties (a legal contact leaving the opponent little) and kicks (off a cushion first). The
  // chosen shot (bestCandidate) is played as activeCurve, with an error of aim and power that
  // shrinks as aiSkill grows.

  /** ShotIdea.cueX of a shot played from where the cue ball lies. */
  static final int NO_SPOT = Integer.MIN_VALUE;
  // shot types: a pot, a safety, a kick, the break
  static final int POT = 0;
  static final int SAFETY = 1;
  static final int KICK = 2;
  static final int BREAK = 3;
  // the search's phase that plays the best few pots again, each a little off four ways
  static final int VERIFY = 4;
  static final int VERIFIED = 4;
  // the least cue elevation of the computer's stroke (ShotState's), angle units
  static final int AI_ELEVATION = 768;
  // simulated steps a call of think, and at most per trial shot (20 s)
  static final int THINK_STEPS = 4096;
  static final int TRIAL_STEPS = 20480;
  // the deviation of the aim's error (angle units) at skill 1 (aimSigma); the power's, a
  // fraction, divided by the skill
  static final int AIM_ERROR = 600;
  static final double POWER_ERROR = 0.125;
  // frames of the cue ball's slide to its place when in hand
  static final int SLIDE_FRAMES = 12;
  // rating bands of a candidate: the rack won, a ball made, a legal shot, a foul (a loss is 0)
  static final int WINS = 3000000;
  static final int POTS = 2000000;
  static final int LEGAL = 1000000;
  static final int FOULS = 500000;
  // inches, 16.16
  static final int INCH = 65536;

  /** The computer's trial table: the candidates are played on copies of the live balls. */
  final BallTable trial = new BallTable();
  /** The state of the generator of the computer's error (test code may seed it). */
  int aiSeed = (int) System.nanoTime();
  // candidates in cells, the search's phase (POT, SAFETY, KICK; BREAK for the break alone)
  private int cellCount;
  private int searchPhase;
  // the balls the computer may hit first, and whether it plays the 8 (eight-ball)
  private int aiLegal;
  private boolean aiOnEight;
  // where adjustView turns the cue to; the cue ball's slide when in hand
  private int aimHeading;
  private int slideFrame;
  private int slideFromX;
  private int slideFromY;
  private final Pair aiSinCos = new Pair();
  private final int[] aiHit = new int[4];
  // the chance of making each pot candidate, and the best one's
  private final double[] aiEase = new double[384];
  private double bestEase;

  /**
   * Starts the computer's turn: the legal balls, and the first candidates (the break, or every
   * pot the table offers). thinkTotal counts them, thinkStep those tried.
   */
  public void beginSearch() {
    if (cells == null) {
      cells = new ShotIdea[aiEase.length];
      for (int i = 0; i < cells.length; i++) {
        cells[i] = new ShotIdea();
      }
      bestCandidate = new ShotIdea();
      activeCurve = new ShotIdea();
    }
    // Trials make no sounds.
    trial.silent = true;
    if (table.getFlag(0) != 0) {
      // A cue ball off the table is placed first, so the search has a position to aim from.
      placeCueBall();
    }
    RenderSnapshot s = stateB;
    boolean breakShot = (s.flags & 1) != 0;
    int p = s.currentPlayer;
    aiLegal = legalTargets(table, p, breakShot);
    aiOnEight = gameType == 2 && s.targetBall != 0 && (group(p) & onTable(table)) == 0;
    // The fallback: a soft safety at the nearest legal ball, scored -1 so that any rated candidate
    // replaces it.
    bestCandidate.score = -1;
    bestCandidate.shotType = SAFETY;
    bestCandidate.objectBall = nearest(table, aiLegal);
    bestCandidate.pocket = -1;
    bestCandidate.cueX = NO_SPOT;
    bestCandidate.heading = headingTo(table, bestCandidate.objectBall);
    bestCandidate.tipX = 0;
    bestCandidate.tipY = 0;
    bestCandidate.power = 80 * INCH;
    bestEase = 0;
    // The cue points at the fallback while the search runs.
    aimAt(bestCandidate.heading);
    activeIndex = 0;
    cellCount = 0;
    if (breakShot) {
      searchPhase = BREAK;
      addBreaks();
    } else {
      searchPhase = POT;
      addPots();
    }
    thinkStep = 0;
    thinkTotal = cellCount;
  }

  /**
   * Tries candidates on the trial table until THINK_STEPS steps have run this call; 1 once the
   * shot is chosen (activeCurve, with the skill's error; in eight-ball the called pocket).
   */
  public int think() {
    // Each cell costs 256 plus its steps, so a call rates at least one cell and at most 16 that
    // take no steps.
    int budget = THINK_STEPS;
    while (budget > 0) {
      if (activeIndex >= cellCount) {
        for (int i = 0; i < cellCount; i++) {
          // Strictly greater, so of equal scores the earliest cell is kept.
          if (cells[i].score > bestCandidate.score) {
            copyIdea(bestCandidate, cells[i]);
            bestEase = aiEase[i];
          }
        }
        if (!nextPhase()) {
          decide();
          return 1;
        }
        // The new phase's cells are rated with what is left of this call's budget.
        continue;
      }
      ShotIdea c = cells[activeIndex];
      budget -= 256 + rate(c);
      // The HUD can show the pocket of the cell just rated.
      pocketX = c.pocket < 0 ? 0 : table.pockets[c.pocket].position.x;
      // (cellCount stays below cells.length, so activeIndex always names a cell)
      activeIndex++;
      thinkStep = activeIndex;
    }
    return 0;
  }

  /** Ball in hand: the cue ball slides from where it lies to the chosen shot's place. */
  public void updateScore() {
    slideFrame = 0;
    // The slide starts from where the cue ball lies now.
    slideFromX = table.getX(0);
    slideFromY = table.getY(0);
  }

  /**
   * Ball in hand: moves the cue ball a frame's way towards its place (on the bed, off the other
   * balls, behind the head string where flag 4 says); 1 once it is there.
   */
  public int computeSearchCenter() {
    ShotIdea c = activeCurve;
    if (c.cueX == NO_SPOT) {
      return 1;
    }
    slideFrame++;
    if (slideFrame < SLIDE_FRAMES) {
      // Frames 1 to 11 move the cue ball a twelfth of the way each, straight to its place without
      // collision checks.
      table.setBall(0, slideFromX + (int) ((long) (c.cueX - slideFromX) * slideFrame / SLIDE_FRAMES),
          slideFromY + (int) ((long) (c.cueY - slideFromY) * slideFrame / SLIDE_FRAMES));
      syncPositions();
      return 0;
    }
    // Put back at the start first, so a refused place leaves the cue ball where it was rather than
    // part-way.
    table.setBall(0, slideFromX, slideFromY);
    if (!table.place(0, c.cueX, c.cueY, (stateB.flags & 4) != 0)) {
      // (the place was tried on the same layout; should it not fit, the shot is played from here)
      c.cueX = NO_SPOT;
    }
    syncPositions();
    return 1;
  }

  /**
   * Sets the stroke from activeCurve: the cue first on the line to the object ball (adjustView
   * then turns it to the aim), the tip's offset and the least elevation (ShotState's ray cast
   * raises it where the cue must clear a ball or the rail).
   */
  public void computeHeading() {
    ShotIdea c = activeCurve;
    RenderSnapshot s = stateB;
    aimHeading = c.heading & 0x3ffff;
    int start = aimHeading;
    // The cue first looks at the object ball if it is still on the table; adjustView then turns it
    // to the actual heading.
    if (c.objectBall > 0 && table.getFlag(c.objectBall) == 0) {
      start = headingTo(table, c.objectBall);
    }
    aimAt(start);
    s.cueVel.x = c.tipX;
    s.cueVel.y = c.tipY;
    // The third component of the tip's unit offset: sqrt(1 - tipX² - tipY²), with 4294967296 as
    // 1.0 in 32.32. tip (0, -9830) gives about 64794.
    s.spin = sqrtFixed(4294967296L - squareFixed(c.tipX) - squareFixed(c.tipY));
    s.range = AI_ELEVATION;
  }

  /**
   * Turns the cue a frame's way to the aim; 1 once it is there. The elevation goes back to the
   * least each frame, for ShotState's ray cast to raise, as the trials had it.
   */
  public int adjustView() {
    stateB.range = AI_ELEVATION;
    // The difference wrapped into -131072..131071, the shorter way round: aim 1000 from angle
    // 262000 gives +1144, not minus most of a turn.
    int diff = ((aimHeading - stateB.angle + 131072) & 0x3ffff) - 131072;
    // A quarter of what remains each frame, but at least 64 units, or all that remains if that is
    // less, so the turn ends exactly on aimHeading: a remaining 100 moves 64, then 36.
    int step = diff / 4;
    if (step > -64 && step < 64) {
      step = Math.max(-64, Math.min(64, diff));
    }
    aimAt(stateB.angle + step);
    return stateB.angle == aimHeading ? 1 : 0;
  }

  /**
   * The view's centre for the shot about to be played (cameraA, a new one, so that cameraB keeps
   * the last): where the cue ball will stand, in the drawing's axes (x, height, -y).
   */
  public void resetCenter() {
    ShotIdea c = activeCurve;
    Vec3 center = new Vec3();
    // Without a place in hand the centre is where the cue ball already lies.
    center.x = c.cueX == NO_SPOT ? table.getX(0) : c.cueX;
    center.y = BALL_RADIUS;
    center.z = -(c.cueX == NO_SPOT ? table.getY(0) : c.cueY);
    cameraA = center;
  }

  /** The camera shows the new centre: its view is redrawn from the next frame. */
  public void syncCamera() {
    if (cameraB == null) {
      // cameraB is filled only once; later calls leave it on the first centre.
      cameraB = cameraA;
    }
    if (camera != null) {
      camera.matrixDirty = true;
      camera.viewDirty = true;
    }
  }

  // The next phase of the search once the cells are tried: safeties unless a pot worth playing
  // was found, then kicks unless a legal safety was. False when the search is over.
  private boolean nextPhase() {
    int best = bestCandidate.score;
    // The break and the kicks are the last resorts: their best is played as it is.
    if (searchPhase == BREAK || searchPhase == KICK) {
      return false;
    }
    // Found pots are first played again slightly off (addVerified) before any decision; after
    // verification the next branch runs.
    if (searchPhase == POT && best >= POTS) {
      // the best few pots are tried again for how sure they are
      addVerified();
    } else if (searchPhase != SAFETY) {
      // a weaker player goes for any pot; a better one plays safe rather than a pot it may miss
      if (best >= WINS || best >= POTS && (aiSkill < 4 || bestEase >= 0.3)) {
        return false;
      }
      if (best >= POTS) {
        // A risky pot is kept as a fallback at LEGAL + 500, which a safety leaving at most three
        // open shots (LEGAL + 1000 - 150 · 3 = LEGAL + 550) beats.
        bestCandidate.score = LEGAL + 500;
      }
      searchPhase = SAFETY;
      cellCount = 0;
      addSafeties();
    } else {
      // Any legal safety ends the search; only when none was legal are kicks tried.
      if (best >= LEGAL) {
        return false;
      }
      searchPhase = KICK;
      cellCount = 0;
      addKicks();
    }
    activeIndex = 0;
    thinkStep = 0;
    thinkTotal = cellCount;
    return true;
  }

  // The VERIFIED best pots of the search so far, to be tried again (the rest of the cells go).
  private void addVerified() {
    int n = 0;
    // Selection sort of the top VERIFIED cells by score, stopping at the first below POTS; aiEase
    // is swapped along to stay paired.
    for (; n < VERIFIED; n++) {
      int top = n;
      for (int i = n + 1; i < cellCount; i++) {
        if (cells[i].score > cells[top].score) {
          top = i;
        }
      }
      if (top >= cellCount || cells[top].score < POTS) {
        break;
      }
      ShotIdea c = cells[top];
      cells[top] = cells[n];
      cells[n] = c;
      double ease = aiEase[top];
      aiEase[top] = aiEase[n];
      aiEase[n] = ease;
    }
    // each as it is, then a little off four ways: to either side, harder and softer
    int wobble = (int) Math.max(24, Math.min(80, aimSigma()));
    // Backwards, so writing cells 5i to 5i + 4 never overwrites a lower cell still to be copied;
    // for i = 0 the original itself is copied last.
    for (int i = n - 1; i >= 0; i--) {
      for (int k = 4; k >= 0; k--) {
        ShotIdea c = cells[5 * i + k];
        copyIdea(c, cells[i]);
        aiEase[5 * i + k] = aiEase[i];
        if (k > 0) {
          // Odd k aims to one side and even k to the other; k 1 and 2 are 3 percent harder, 3 and
          // 4 3 percent softer.
          c.heading = c.heading + ((k & 1) == 0 ? wobble : -wobble) & 0x3ffff;
          c.power = (int) ((long) c.power * (k < 3 ? 103 : 97) / 100);
        }
      }
    }
    searchPhase = VERIFY;
    cellCount = 5 * n;
    // The verified scores start from nothing, so only what survives verification can become the
    // best.
    bestCandidate.score = -1;
  }

  // The shot to play: bestCandidate with the skill's error of aim and power (activeCurve), its
  // pocket called in eight-ball.
  private void decide() {
    ShotIdea c = activeCurve;
    copyIdea(c, bestCandidate);
    double aimError = gaussian() * aimSigma();
    // The power's deviation is 12.5 percent divided by the skill: skill 5 gives 2.5 percent.
    double powerError = gaussian() * POWER_ERROR / Math.max(1, (int) aiSkill);
    if (c.shotType == BREAK) {
      aimError /= 2;
      powerError /= 2;
    }
    c.heading = (c.heading + (int) StrictMath.round(aimError)) & 0x3ffff;
    // Kept between one inch a second and the table's top speed.
    c.power = (int) Math.max(INCH, Math.min(BallTable.MAX_SPEED, c.power * (1 + powerError)));
    if (gameType == 2 && c.pocket >= 0) {
      // In eight-ball the computer calls the chosen pot's pocket, as the rules check for the 8.
      currentColor = c.pocket;
    }
    pocketX = c.pocket < 0 ? 0 : table.pockets[c.pocket].position.x;
    activeIndex = 0;
    thinkStep = 0;
    thinkTotal = 0;
  }

  // Plays c on the trial table and rates it (c.score); returns the steps it took. A pot that
  // works is rated by its chance with this skill's aim, the shots it leaves and its power, which
  // sends the cue ball far; when verified, a foul or a miss of it played a little off costs it.
  private int rate(ShotIdea c) {
    BallTable t = trial;
    int steps = trialShot(c, c.heading, c.power);
    int verdict = judge(t, c.pocket);
    int p = stateB.currentPlayer;
    // Verification cells come in fives from cell 0, so k is the wobble index and activeIndex - k
    // the unwobbled pot it belongs to.
    int k = activeIndex % 5;
    if (searchPhase == VERIFY && k > 0) {
      // the pot cells[activeIndex - k] played a little off
      ShotIdea head = cells[activeIndex - k];
      c.score = -1;
      if (head.score >= WINS && verdict < 2) {
        // A win that fails when played slightly off is scored again as an ordinary pot.
        head.score = potScore(head, activeIndex - k);
      }
      // Each wobble that fouls costs the pot 300000, each that keeps no turn 100000.
      head.score -= verdict < 0 ? 300000 : verdict == 0 ? 100000 : 0;
      if (k == 4 && head.score < WINS) {
        // After the fifth, a pot that did not stay a win gets a floor: POTS below skill 4, else
        // LEGAL + 600, which a good safety can beat.
        head.score = Math.max(head.score, aiSkill < 4 ? POTS : LEGAL + 600);
      }
      return steps;
    }
    if (verdict >= 1 && c.shotType == POT) {
      c.score = potScore(c, activeIndex);
      if (aiSkill >= 5) {
        // From skill 5 each follow-up pot left for the computer adds 40000, counting at most six.
        c.score += Math.min(6, openShots(t, legalTargets(t, p, false))) * 40000;
      }
      if (verdict == 2) {
        // A pot that wins the rack takes the top band; during verification WINS + 1.
        c.score = WINS + (searchPhase == VERIFY ? 1 : 0);
      }
    } else if (verdict == 2) {
      c.score = WINS;
    } else if (verdict == 1) {
      c.score = POTS + 100000;
    } else if (verdict == 0) {
      // a safety: the fewer shots it leaves the opponent, the better
      int open = (t.pocketMask & 1) != 0 ? 6 : openShots(t, legalTargets(t, 1 - p, false));
      // Two open shots give LEGAL + 700; a pot that only reached a legal miss loses another 400.
      c.score = LEGAL + 1000 - 150 * Math.min(6, open) - (c.shotType == POT ? 400 : 0);
    } else {
      // A foul hitting a legal ball first ranks 1 above other fouls; a lost rack (-2) scores 0.
      c.score = verdict == -1 ? FOULS + (t.firstHit > 0 && (aiLegal >> t.firstHit & 1) != 0 ? 1 : 0)
          : 0;
    }
    return steps;
  }

  // a pot's rating from its chance (aiEase[i]) and its power, within the band of POTS
  private int potScore(ShotIdea c, int i) {
    // Ease 0.5 at half of MAX_SPEED gives POTS + 150000 + 200000 - 75000 = POTS + 275000.
    return POTS + 150000 + (int) (aiEase[i] * 400000)
        - (int) ((long) c.power * 150000 / BallTable.MAX_SPEED);
  }

  // Plays c's stroke at heading and power on the trial table, a copy of the live balls (the cue
  // ball at c's place when in hand); returns the steps it took.
  private int trialShot(ShotIdea c, int heading, int power) {
    BallTable t = trial;
    t.copyFrom(table);
    if (c.cueX != NO_SPOT) {
      t.setBall(0, c.cueX, c.cueY);
    }
    heading &= 0x3ffff;
    // The direction (sin, cos) of the heading, whose cosine is taken as the sine of a quarter turn
    // minus it.
    int dirX = BallTable.sin30(heading);
    int dirY = BallTable.sin30(65536 - heading);
    t.strikeHeading(power, heading, c.tipX, c.tipY,
        t.cueElevation(dirX, dirY, c.tipX, c.tipY, AI_ELEVATION));
    // Runs until the balls stop or TRIAL_STEPS pass, so a trial can never loop forever.
    t.advance(TRIAL_STEPS);
    return t.stepCount;
  }

  // the deviation of the aim's error at this skill, angle units
  private double aimSigma() {
    return (double) AIM_ERROR / Math.max(1, (int) aiSkill);
  }

  // What the rules would make of the shot just played on t: 2 the rack won, 1 the turn kept, 0 a
  // legal shot, -1 a foul, -2 the rack lost (eight-ball: the 8 made early or not where called).
  private int judge(BallTable t, int called) {
    RenderSnapshot s = stateB;
    boolean breakShot = (s.flags & 1) != 0;
    int first = t.firstHit;
    int potted = t.pocketMask & 0xfffe;
    // The same fouls as advanceState, judged against aiLegal: no contact, an illegal first ball, a
    // scratch, or no rail after the contact (three balls on the break).
    boolean foul = first < 0 || (aiLegal >> first & 1) == 0 || (t.pocketMask & 1) != 0
        || potted == 0 && (breakShot ? Integer.bitCount(t.railMaskAfterHit) < 3
            : t.railMaskAfterHit == 0);
    if (gameType == 2 && (potted & 256) != 0 && !breakShot) {
      int hole = -1;
      for (int k = 0; k < t.pocketCount; k++) {
        if (t.pocketBall[k] == 8) {
          hole = t.pocketHole[k];
        }
      }
      // Making the 8 wins only when shooting at it, without a foul and into the called pocket;
      // anything else loses, a foul included.
      return aiOnEight && !foul && hole == called ? 2 : -2;
    }
    if (foul) {
      return -1;
    }
    int p = s.currentPlayer;
    switch (gameType) {
      case 1:
        // 2 if the balls made reach the point target, 1 for any ball made, 0 for a legal miss.
        return s.points[p] + Integer.bitCount(potted) >= s.pointTarget ? 2 : potted != 0 ? 1 : 0;
      case 2:
        return (potted & (s.targetBall == 0 ? 0xfffe : group(p))) != 0 ? 1 : 0;
      case 4: {
        int sum = s.points[p];
        for (int b = 1; b < 16; b++) {
          sum += (potted >> b & 1) * b;
        }
        return sum > 60 ? 2 : potted != 0 ? 1 : 0;
      }
      default:
        return (potted & slideFactor) != 0 ? 2 : potted != 0 ? 1 : 0;
    }
  }

  // The balls the player may hit first on t: the lowest in nine-, six-, ten-ball and rotation;
  // in eight-ball the player's group, or the 8 once it is cleared (any but the 8 on an open table,
  // any on the break); any in straight pool. The rules (advanceState) judge the first contact the
  // same way.
  private int legalTargets(BallTable t, int player, boolean breakShot) {
    int on = onTable(t);
    if (gameType >= 3) {
      // on & -on keeps only the lowest set bit: balls 3 and 5 on give 8, the 3.
      return on & -on;
    }
    if (gameType == 2 && !breakShot) {
      int mine = stateB.targetBall == 0 ? on & ~256 : group(player) & on;
      // When the group is empty the 8 is the only legal ball.
      return mine != 0 ? mine : on & 256;
    }
    return on;
  }

  // the object balls on t (bit b for ball b)
  private static int onTable(BallTable t) {
    int on = 0;
    for (int b = 1; b < 16; b++) {
      if (t.getFlag(b) == 0) {
        on |= 1 << b;
      }
    }
    return on;
  }

  // the ball of mask nearest the cue ball on the live table, 0 if none
  private int nearest(BallTable t, int mask) {
    int best = 0;
    // Squared distances compared in longs; ties keep the lower numbered ball, and an empty mask
    // gives 0.
    long bestD = Long.MAX_VALUE;
    for (int b = 1; b < 16; b++) {
      if ((mask >> b & 1) != 0 && t.getFlag(b) == 0) {
        long dx = (long) t.getX(b) - t.getX(0);
        long dy = (long) t.getY(b) - t.getY(0);
        if (dx * dx + dy * dy < bestD) {
          bestD = dx * dx + dy * dy;
          best = b;
        }
      }
    }
    return best;
  }

  // The break: full power at the legal ball nearest the cue ball, full or a little to a side,
  // with a little draw.
  private void addBreaks() {
    int b = nearest(table, aiLegal);
    int x = table.getX(0);
    int y = table.getY(0);
    for (int k = -1; k <= 1; k++) {
      double dx = table.getX(b) - x;
      double dy = table.getY(b) - y;
      double d = Math.max(1.0, Math.sqrt(dx * dx + dy * dy));
      // the aim point a quarter radius aside of the ball's centre
      double side = k * BALL_RADIUS / 4.0;
      // tipY -9830 is 0.15 radius below the centre.
      addCell(BREAK, b, -1, headingOf(dx + side * dy / d, dy - side * dx / d),
          BallTable.MAX_SPEED, 0, -9830, NO_SPOT, 0);
    }
  }

  // Every pot the table offers: each legal ball into each pocket along the ghost-ball line, with
  // clear ways for the cue ball to the ghost ball and for the object ball to the pocket, a cut
  // below 78 degrees and a side pocket not met too flat; the cue ball placed behind the ghost
  // ball when in hand. A better player tries the easiest again with more power, draw and follow.
  private void addPots() {
    boolean inHand = (stateB.flags & 2) != 0;
    boolean kitchen = (stateB.flags & 4) != 0;
    for (int b = 1; b < 16; b++) {
      if ((aiLegal >> b & 1) == 0 || table.getFlag(b) != 0) {
        continue;
      }
      for (int p = 0; p < 6; p++) {
        // At most 90 plain pots; this stops each later pocket loop at once.
        if (cellCount >= 90) {
          break;
        }
        potGeometry(b, p, inHand, kitchen);
      }
    }
    if (aiSkill < 5) {
      return;
    }
    // the easiest few again: harder; from skill 8, with draw and with follow
    int plain = cellCount;
    for (int n = 0; n < 6; n++) {
      int top = -1;
      for (int i = 0; i < plain; i++) {
        if (cells[i].score == -1 && (top < 0 || aiEase[i] > aiEase[top])) {
          top = i;
        }
      }
      if (top < 0) {
        break;
      }
      ShotIdea c = cells[top];
      c.score = -2;
      double ease = aiEase[top];
      // 1.5 times the power, capped at the top speed, sharing the pot's ease.
      addCell(POT, c.objectBall, c.pocket, c.heading, Math.min(BallTable.MAX_SPEED, c.power * 3 / 2),
          0, 0, c.cueX, c.cueY);
      aiEase[cellCount - 1] = ease;
      if (aiSkill >= 8) {
        addCell(POT, c.objectBall, c.pocket, c.heading, Math.min(BallTable.MAX_SPEED,
            c.power * 4 / 3), 0, -26214, c.cueX, c.cueY);
        aiEase[cellCount - 1] = ease;
        addCell(POT, c.objectBall, c.pocket, c.heading, c.power, 0, 19661, c.cueX, c.cueY);
        aiEase[cellCount - 1] = ease;
      }
    }
    for (int i = 0; i < cellCount; i++) {
      // Every cell, picked or not, goes back to untried.
      cells[i].score = -1;
    }
  }

  // The pot of ball b into pocket p, if the table allows it: a new cell with its ease (the chance
  // of making it with this skill's aim).
  private void potGeometry(int b, int p, boolean inHand, boolean kitchen) {
    BallTable t = table;
    double ox = t.getX(b);
    double oy = t.getY(b);
    double px = t.pockets[p].position.x;
    double py = t.pockets[p].position.y;
    double ux = px - ox;
    double uy = py - oy;
    double d2 = Math.sqrt(ux * ux + uy * uy);
    // A ball within 1/65536 inch of the pocket's point has no direction to the pocket.
    if (d2 < 1) {
      return;
    }
    ux /= d2;
    uy /= d2;
    // a side pocket takes a ball within 60 degrees of straight in; a corner, one going its way
    if (p >= 4 ? Math.abs(ux) < 0.5 : ux * (px > 0 ? 1 : -1) + uy * (py > 0 ? 1 : -1) < 0.7) {
      return;
    }
    // The ghost ball: where the cue ball's centre must be at contact, two radii behind the object
    // ball on the line from the pocket.
    double gx = ox - 2 * BALL_RADIUS * ux;
    double gy = oy - 2 * BALL_RADIUS * uy;
    if (!clearPath(t, (int) ox, (int) oy, (int) px, (int) py, 0, b)) {
      return;
    }
    int cx = t.getX(0);
    int cy = t.getY(0);
    if (inHand) {
      // behind the ghost ball, straight or at a small cut, at a comfortable distance
      boolean found = false;
      for (int k = 0; k < 15 && !found; k++) {
        // Distances cycle 6, 11, 16 inches with k % 3, and cuts by k / 3 are 0, -0.25, +0.25,
        // -0.5, +0.5 radians.
        double dist = (6 + 5 * (k % 3)) * (double) INCH;
        double cut = ((k / 3 + 1) / 2) * (k / 3 % 2 == 0 ? 0.25 : -0.25);
        double vx = ux * Math.cos(cut) - uy * Math.sin(cut);
        double vy = ux * Math.sin(cut) + uy * Math.cos(cut);
        int x = (int) (gx - dist * vx);
        int y = (int) (gy - dist * vy);
        if (t.fits(0, x, y) && (!kitchen || y <= -(t.halfLength >> 1))
            && clearPath(t, x, y, (int) gx, (int) gy, 0, b)) {
          cx = x;
          cy = y;
          found = true;
        }
      }
      if (!found) {
        return;
      }
    }
    double vx = gx - cx;
    double vy = gy - cy;
    double d1 = Math.sqrt(vx * vx + vy * vy);
    // Under 1/16 inch from the ghost ball there is no usable line.
    if (d1 < 4096) {
      return;
    }
    // The cut's cosine; below 0.2 (about 78 degrees) the pot is dropped.
    double cos = (vx * ux + vy * uy) / d1;
    if (cos < 0.2 || !clearPath(t, cx, cy, (int) gx, (int) gy, 0, b)) {
      return;
    }
    // The object ball's way is missed by about an inch at the pocket over d2; the cue's aim may
    // be off by that times 2R cos / d1 (radians).
    double tolerance = (double) INCH * 2 * BALL_RADIUS * cos / (Math.max(d1, 2.0 * INCH) * d2)
        * (131072 / Math.PI);
    double ratio = tolerance / aimSigma();
    addCell(POT, b, p, headingOf(vx, vy), potSpeed(d1, d2, cos), 0, 0,
        inHand ? cx : NO_SPOT, cy);
    aiEase[cellCount - 1] = 1 - StrictMath.exp(-0.6 * ratio * ratio);
  }

  // Launch speed (16.16 in/s) that sends the object ball d2 to the pocket, arriving at about
  // 30 in/s, after the cue ball runs d1 to it and cuts it at cos: rolling loses 7.7 in/s^2, the
  // slide before it a quarter or so of the speed.
  private static int potSpeed(double d1, double d2, double cos) {
    double roll = 7.72;
    // Object ball: 1.4 · sqrt(30² + 2 · 7.72 · d2 inches); d2 = 30 gives 51.7 in/s, a straight cut
    // 53.0 at contact, and d1 = 20 a launch of 1.54 · sqrt(53.0² + 309) = 86 in/s.
    double object = 1.4 * Math.sqrt(900 + 2 * roll * d2 / INCH);
    double contact = object / (0.975 * Math.max(cos, 0.2));
    double speed = 1.1 * 1.4 * Math.sqrt(contact * contact + 2 * roll * d1 / INCH);
    // At least 40 in/s and at most the table's top speed, in 16.16.
    return (int) Math.min(BallTable.MAX_SPEED, Math.max(40.0, speed) * INCH);
  }

  // Safeties: at each legal ball, full and thin to either side, soft and firmer.
  private void addSafeties() {
    int x = table.getX(0);
    int y = table.getY(0);
    for (int b = 1; b < 16; b++) {
      if ((aiLegal >> b & 1) == 0 || table.getFlag(b) != 0) {
        continue;
      }
      double dx = table.getX(b) - x;
      double dy = table.getY(b) - y;
      double d = Math.max(1.0, Math.sqrt(dx * dx + dy * dy));
      for (int k = -1; k <= 1; k++) {
        // the ghost ball 1.7 radii aside of the line of centres for a thin hit
        double side = k * 1.7 * BALL_RADIUS;
        double gx = dx + side * dy / d;
        double gy = dy - side * dx / d;
        if (!clearPath(table, x, y, x + (int) gx, y + (int) gy, 0, b)) {
          continue;
        }
        // Every direction gets a soft (70 in/s) and a firmer (140 in/s) try.
        addCell(SAFETY, b, -1, headingOf(gx, gy), 70 * INCH, 0, 0, NO_SPOT, 0);
        addCell(SAFETY, b, -1, headingOf(gx, gy), 140 * INCH, 0, 0, NO_SPOT, 0);
      }
    }
  }

  // Kicks: off each cushion at the two nearest legal balls, and off two at the nearest (aimed at
  // their images in the lines the cue ball's centre bounces from, and a little either side), then
  // 24 headings round the cue ball that meet a cushion first.
  private void addKicks() {
    int x = table.getX(0);
    int y = table.getY(0);
    // The lines the cue ball's centre bounces from lie a radius inside the cushions.
    double edgeX = table.halfWidth - BALL_RADIUS;
    double edgeY = table.halfLength - BALL_RADIUS;
    int legal = aiLegal;
    for (int n = 0; n < 2; n++) {
      int b = nearest(table, legal);
      if (b == 0) {
        break;
      }
      legal &= ~(1 << b);
      // off one cushion, and for the nearest ball off two: the image of the ball in the second
      // cushion's line, then in the first's
      for (int first = 0; first < 4; first++) {
        // second = -1 is a one-cushion kick; for the nearest ball each other cushion is tried
        // second too. That makes 4 × (5 + 3 × 3) = 56 cells for it and 20 for the next, at most
        // 100 with the headings below.
        for (int second = -1; second < (n == 0 ? 4 : 0); second++) {
          if (second == first) {
            continue;
          }
          double[] image = {table.getX(b), table.getY(b)};
          if (second >= 0) {
            // Reflecting in the second cushion first and then the first makes the straight line to
            // the image meet the first cushion first.
            reflect(image, second, edgeX, edgeY);
          }
          reflect(image, first, edgeX, edgeY);
          double dx = image[0] - x;
          double dy = image[1] - y;
          // 1.5 times the speed that reaches the image rolling.
          int power = Math.min(BallTable.MAX_SPEED,
              potSpeed(Math.sqrt(dx * dx + dy * dy), 0, 1) * 3 / 2);
          int spread = second < 0 ? 2 : 1;
          for (int k = -spread; k <= spread; k++) {
            // Neighbouring headings 600 units (about 0.8 degrees) apart: five for one cushion,
            // three for two.
            addCell(KICK, b, -1, headingOf(dx, dy) + k * 600 & 0x3ffff, power, 0, 0, NO_SPOT, 0);
          }
        }
      }
    }
    int b = nearest(table, aiLegal);
    for (int k = 0; k < 24; k++) {
      // 24 headings 15 degrees apart; only those whose ray does not meet a ball first are kept.
      int heading = k * 262144 / 24;
      table.castRay(0, BallTable.sin30(heading), BallTable.sin30(65536 - heading), aiHit);
      if (aiHit[0] != BallTable.HIT_BALL) {
        addCell(KICK, b, -1, heading, 160 * INCH, 0, 0, NO_SPOT, 0);
      }
    }
  }

  // Reflects the point p in the line of cushion rail (0 +x, 1 -x, 2 +y, 3 -y) that lies edgeX or
  // edgeY from the middle.
  private static void reflect(double[] p, int rail, double edgeX, double edgeY) {
    if (rail < 2) {
      // Mirror in the line: edgeX 20 and x 5 give 35 for rail 0, -45 for rail 1.
      p[0] = (rail == 0 ? 2 : -2) * edgeX - p[0];
    } else {
      p[1] = (rail == 2 ? 2 : -2) * edgeY - p[1];
    }
  }

  // Appends a candidate to cells.
  private ShotIdea addCell(int type, int ball, int pocket, int heading, int power, int tipX,
      int tipY, int cueX, int cueY) {
    ShotIdea c = cells[cellCount++];
    c.shotType = type;
    c.objectBall = ball;
    c.pocket = pocket;
    c.heading = heading;
    c.power = power;
    c.tipX = tipX;
    c.tipY = tipY;
    c.cueX = cueX;
    c.cueY = cueY;
    // A new cell starts untried, with an ease of 0 until a pot sets it.
    c.score = -1;
    aiEase[cellCount - 1] = 0;
    return c;
  }

  private static void copyIdea(ShotIdea to, ShotIdea from) {
    to.objectBall = from.objectBall;
    to.pocket = from.pocket;
    to.shotType = from.shotType;
    to.power = from.power;
    to.heading = from.heading;
    to.tipX = from.tipX;
    to.tipY = from.tipY;
    to.cueX = from.cueX;
    to.cueY = from.cueY;
    to.score = from.score;
  }

  // The pots the cue ball on t has at the balls of legal: each with a cut below 60 degrees and
  // clear ways, as addPots finds them.
  private static int openShots(BallTable t, int legal) {
    if (t.getFlag(0) != 0) {
      // With the cue ball off the table the count is the most a safety can leave.
      return 6;
    }
    int count = 0;
    double cx = t.getX(0);
    double cy = t.getY(0);
    for (int b = 1; b < 16; b++) {
      if ((legal >> b & 1) == 0 || t.getFlag(b) != 0) {
        continue;
      }
      for (int p = 0; p < 6; p++) {
        double ox = t.getX(b);
        double oy = t.getY(b);
        double px = t.pockets[p].position.x;
        double py = t.pockets[p].position.y;
        double ux = px - ox;
        double uy = py - oy;
        double d2 = Math.sqrt(ux * ux + uy * uy);
        double gx = ox - 2 * BALL_RADIUS * ux / d2;
        double gy = oy - 2 * BALL_RADIUS * uy / d2;
        double vx = gx - cx;
        double vy = gy - cy;
        double d1 = Math.sqrt(vx * vx + vy * vy);
        // Dividing by d1 · d2 turns the dot product of the unnormalised vectors into the cut's
        // cosine; above 0.5 means a cut under 60 degrees.
        if (d1 > 4096 && (vx * ux + vy * uy) / (d1 * d2) > 0.5
            && clearPath(t, (int) ox, (int) oy, (int) px, (int) py, 0, b)
            && clearPath(t, (int) cx, (int) cy, (int) gx, (int) gy, 0, b)) {
          count++;
        }
      }
    }
    return count;
  }

  // Whether a ball could roll from a to b on t touching no ball but skipA and skipB.
  private static boolean clearPath(BallTable t, int ax, int ay, int bx, int by, int skipA,
      int skipB) {
    double dx = (double) bx - ax;
    double dy = (double) by - ay;
    double length2 = dx * dx + dy * dy;
    // Balls closer than two radii centre to centre touch; compared squared.
    double touch = 4.0 * BALL_RADIUS * BALL_RADIUS;
    for (int j = 0; j < 16; j++) {
      if (j == skipA || j == skipB || t.getFlag(j) != 0) {
        continue;
      }
      double ex = (double) t.getX(j) - ax;
      double ey = (double) t.getY(j) - ay;
      // The nearest point of the segment to ball j, clamped to its ends; a segment of zero length
      // is its start.
      double s = length2 == 0 ? 0 : Math.max(0, Math.min(1, (ex * dx + ey * dy) / length2));
      double qx = ex - s * dx;
      double qy = ey - s * dy;
      if (qx * qx + qy * qy < touch) {
        return false;
      }
    }
    return true;
  }

  // the heading (direction (sin, cos), 262144 units a turn) of (dx, dy)
  private static int headingOf(double dx, double dy) {
    // atan2(dx, dy) measures from +y towards +x, so the heading's direction is (sin, cos): (1, 0)
    // gives 65536.
    return (int) StrictMath.round(StrictMath.atan2(dx, dy) * (131072 / StrictMath.PI)) & 0x3ffff;
  }

  // the heading from the cue ball to ball b's centre on t
  private static int headingTo(BallTable t, int b) {
    return headingOf((double) t.getX(b) - t.getX(0), (double) t.getY(b) - t.getY(0));
  }

  // The cue aimed along heading: stateB.angle, and cuePos (minus the shot's direction, 2.30) as
  // the player's stroke fills it.
  private void aimAt(int heading) {
    RenderSnapshot s = stateB;
    s.angle = heading & 0x3ffff;
    // -heading - 65536 has sine -cos(heading) and cosine -sin(heading), so cuePos is minus (sin,
    // 0, cos): heading 0 gives (0, 0, -2^30).
    fillSinCos(262144 - s.angle - 65536, aiSinCos);
    s.cuePos.x = aiSinCos.second;
    s.cuePos.y = 0;
    s.cuePos.z = aiSinCos.first;
  }

  // About normal (mean 0, deviation 1): four uniform numbers of the computer's generator.
  private double gaussian() {
    double sum = 0;
    for (int i = 0; i < 4; i++) {
      // The same wrapping step as nextRandom, on its own seed.
      aiSeed = aiSeed * 1103515245 + 12345;
      sum += (aiSeed >>> 16 & 32767) / 32768.0;
    }
    // Four uniforms in [0, 1) sum to mean 2 and variance 1/3; times sqrt(3) (1.7320508) the
    // variance is 1, within ±3.46.
    return (sum - 2) * 1.7320508;
  }
}
