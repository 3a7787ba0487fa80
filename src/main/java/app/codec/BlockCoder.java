package app.codec;

import app.archive.DataReader;
import app.archive.Stopwatch;
import app.audio.AudioMixer;
import app.render.GlRenderer;

/**
 * The rules, physics and computer-player engine: one instance per PoolGame (its {@code world}),
 * shared by the table controls (their {@code world}). Written for the callers that the first
 * commit already had; the physics, the rules and the computer player are filled in by their own
 * issues.
 *
 * Units: lengths are 16.16 inches (tableWidth/tableLength are half sizes); angles have 262144
 * units per turn (65536 a quarter turn); sines, cosines and unit vectors are 2.30; squares and
 * sums of squares of 16.16 values are 32.32 in a long.
 */
public final class BlockCoder {

  /** Radius of a ball, 1.125 in (16.16). */
  public static final int BALL_RADIUS = 73728;

  // Quarter-wave sine table in 2.30, one entry every 16 angle units (4096 steps a quarter turn).
  static int[] sinTable;

  // The engine that the static per-frame helpers work on: the last one created.
  static BlockCoder current;

  // scratch for prepareFrame
  static final int[] framePosition = new int[3];
  static final int[] frameScreen = new int[3];
  static final long[] frameW = new long[16];

  /** AI shot candidate: which ball into which pocket, how, and how hard. */
  public static final class ShotIdea {
    public int objectBall;
    public int pocket;
    public int shotType;
    public int power;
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
  public int viewScale;

  // table, per room
  public int tableWidth;
  public int tableLength;
  public boolean opponentActive;
  public int viewDistance;
  public int baseHeight;

  // the live match and shot record, and the copy saved before each shot
  public RenderSnapshot stateB = new RenderSnapshot();
  public RenderSnapshot stateA = new RenderSnapshot();

  // game and players
  public short gameType;
  public int playerMode;
  public boolean remoteOpponent;
  public short aiSkill;
  public int activePlayer;
  public int[] ballColors = new int[16];
  public int[] cueAngle = new int[2];
  public int[] cuePower = new int[2];
  public boolean aimGuide;
  public int rollFactor;
  public int slideFactor;
  public int railFactor;

  // turn and HUD
  public int turnState;
  public boolean foulPending;
  public boolean cueBallPocketed;
  public boolean cueVisible;
  public boolean hiFlag;
  public int currentColor;
  public short activeSlot;

  // per frame: draw list, level-of-detail size and screen position of each ball
  public int visibleBallCount;
  public int[] visibleBalls = new int[16];
  public int[] ballDepth = new int[16];
  public int[] intBuf32 = new int[32];
  public int[] intBuf144 = new int[144];
  public boolean shadowsDrawn;

  // computer player
  public ShotIdea[] cells;
  public int activeIndex;
  public ShotIdea bestCandidate;
  public ShotIdea activeCurve;
  public int pocketX;
  public int thinkStep;
  public int thinkTotal;
  public Vec3 cameraA;
  public Vec3 cameraB;

  // aim-aid prediction (StatusPanel)
  public int bestCount;
  public int bestCost2;
  public int totalCost;
  public int stepCount;
  public int passCount;
  public boolean ignoreInput;
  public boolean autoShift;
  public int baseIndex2;
  public byte[] flags = new byte[2048];
  public int targetSymbol;
  public int version;
  public boolean enabled3;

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
  int runSteps;
  // the stroke animation: its start (ms, -1 before it starts), and the cue tip's way back
  int strokeStart = -1;
  int strokeFrom;
  int strokeBack;
  // each ball's orientation, a 2.30 quaternion (w, x, y, z), with copies for the two layouts, and
  // where syncPositions last saw each ball (seenX MIN_VALUE while it is off the table)
  final int[] turn = new int[64];
  final int[] turnBefore = new int[64];
  final int[] turnAfter = new int[64];
  final int[] seenX = new int[16];
  final int[] seenY = new int[16];
  // the aim aid's ring: the position of each entry of flags[]
  final int[] ringX = new int[2048];
  final int[] ringY = new int[2048];
  final int[] motionScratch = new int[5];
  final int[] hitScratch = new int[4];
  final Pair sinCos = new Pair();

  // ball order of the 15-ball racks, slot by slot from the apex: the 8 in the middle; rotation's
  // 1 at the apex, 2 and 3 on the back corners and 15 in the middle
  static final int[] EIGHT_BALL_RACK = {1, 9, 2, 10, 8, 3, 11, 4, 12, 5, 6, 13, 7, 14, 15};
  static final int[] ROTATION_RACK = {1, 9, 10, 11, 15, 12, 13, 4, 14, 5, 2, 6, 7, 8, 3};
  static final int[][] RACK_ROWS = {{1, 2, 3}, {1, 2, 3, 2, 1}, {1, 2, 3, 4}, {1, 2, 3, 4, 5}};

  public BlockCoder() {
    current = this;
  }

  // ---------------------------------------------------------------------------------------------
  // static fixed-point helpers

  /** Builds the sine table once; later calls do nothing. */
  public static void initTables() {
    if (sinTable != null) {
      return;
    }
    int[] table = new int[4097];
    for (int i = 0; i <= 4096; i++) {
      table[i] = (int) StrictMath.round(StrictMath.sin(i * StrictMath.PI / 8192.0) * 1073741824.0);
    }
    sinTable = table;
  }

  // sine of 0..65536 (a quarter turn), 2.30, by linear interpolation in the table
  private static int quarterSine(int a) {
    int i = a >> 4;
    int base = sinTable[i];
    if (i == 4096) {
      return base;
    }
    return base + (int) (((long) (sinTable[i + 1] - base) * (a & 15)) >> 4);
  }

  // sine of any angle, 262144 units a turn, 2.30
  private static int sine(int angle) {
    int a = angle & 0x3ffff;
    int r = a & 0xffff;
    switch (a >> 16) {
      case 0:
        return quarterSine(r);
      case 1:
        return quarterSine(65536 - r);
      case 2:
        return -quarterSine(r);
      default:
        return -quarterSine(65536 - r);
    }
  }

  /** out.first = sin(angle), out.second = cos(angle), both 2.30; 262144 units a turn. */
  public static void fillSinCos(int angle, Pair out) {
    if (sinTable == null) {
      initTables();
    }
    out.first = sine(angle);
    out.second = sine(angle + 65536);
  }

  /** The square of v, as a long (a 16.16 value gives 32.32). */
  public static long squareFixed(int v) {
    return (long) v * v;
  }

  /** The square of v, as a long; the same as squareFixed. */
  public static long rounded(int v) {
    return squareFixed(v);
  }

  /** Sum of two squares (as squareFixed returns them). */
  public static long mulFixed(long a, long b) {
    return a + b;
  }

  /** A 2.30 unit component times a 16.16 length, giving 16.16. */
  public static int mulFixed(int unit, int length) {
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
    long bit = 1L << 62;
    while (bit > v) {
      bit >>= 2;
    }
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

  /** The same as sqrtFixed: the length whose square (32.32) is v. */
  public static int roundFixedShift(long v) {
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
    long length = sqrtFixed((long) x * x + (long) z * z);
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
    return (int) StrictMath.round(t * 65536.0);
  }

  /**
   * a * b / 628. Applied with 400 and then 628 it scales 16.16 radians by 400/628 (about 2/pi),
   * which gives angle units (65536 a quarter turn).
   */
  public static int multiplyFixed(int a, int b) {
    return (int) ((long) a * b / 628);
  }

  /** Clears the per-room data of the current engine: its draw list and screen positions. */
  public static void resetStatics() {
    BlockCoder w = current;
    if (w == null) {
      return;
    }
    w.visibleBallCount = 0;
    for (int i = 0; i < 16; i++) {
      w.ballDepth[i] = 0;
    }
    for (int i = 0; i < 32; i++) {
      w.intBuf32[i] = 0;
    }
  }

  /**
   * Once a frame, after renderer.multiplyMatrices(): projects every ball on the table through
   * renderer.combinedMatrix. Fills intBuf32 (screen x, y in 16.16 pixels), ballDepth (the ball's
   * radius on screen, 16.16 pixels) and visibleBalls, the balls in front of the camera, far to
   * near.
   */
  public static void prepareFrame() {
    BlockCoder w = current;
    int[] pos = framePosition;
    int[] screen = frameScreen;
    int count = 0;
    for (int ball = 0; ball < 16; ball++) {
      if (w.getSpriteFlag(ball) == 16) {
        continue;
      }
      w.getSpritePosition(ball, pos);
      // engine (x, h, y) is render (x, h, -y)
      pos[2] = -pos[2];
      long depth = w.renderer.transformVertex(pos, screen, w.renderer.combinedMatrix);
      w.intBuf32[ball * 2] = screen[0];
      w.intBuf32[ball * 2 + 1] = screen[1];
      if (depth <= 0) {
        continue;
      }
      w.ballDepth[ball] = (int) ((long) BALL_RADIUS * w.viewScale / depth);
      // insert, farthest first
      int i = count;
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

  /** Empties the aim aid's ring of ball states (flags[], baseIndex2). */
  public void initNodes() {
    baseIndex2 = 0;
    bestCount = 0;
    for (int i = 0; i < flags.length; i++) {
      flags[i] = 0;
    }
  }

  /** Takes every ball off the table and stops any shot or stroke; the match record stays. */
  public void reset() {
    table.clear();
    spare.clear();
    running = IDLE;
    strokeStart = -1;
    cueBallPocketed = false;
    visibleBallCount = 0;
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

  /** The room's table, the head string at -tableLength/2 and the foot spot at +tableLength/2. */
  public void setupTable() {
    initPockets();
    initBoxes();
  }

  /** Back to aiming: no stroke under way, the cue tip at rest against the ball. */
  public void resetShot() {
    strokeStart = -1;
    stateB.cueVel.z = 65536;
  }

  /** Every ball's orientation back to the start. */
  public void updateBalls() {
    for (int i = 0; i < 64; i++) {
      turn[i] = (i & 3) == 0 ? 1073741824 : 0;
    }
    for (int ball = 0; ball < 16; ball++) {
      see(ball);
    }
  }

  /**
   * Rolls each ball's orientation along the way it went since the last call (about the level
   * axis across its path, by the distance over its radius) and copies the balls into intBuf144.
   */
  public void syncPositions() {
    for (int ball = 0; ball < 16; ball++) {
      if (table.getFlag(ball) == 0 && seenX[ball] != Integer.MIN_VALUE) {
        roll(ball, table.getX(ball) - seenX[ball], seenY[ball] - table.getY(ball));
      }
      see(ball);
      copyRow(table, ball);
    }
  }

  private void see(int ball) {
    seenX[ball] = table.getFlag(ball) == 0 ? table.getX(ball) : Integer.MIN_VALUE;
    seenY[ball] = table.getY(ball);
  }

  // ball's row of intBuf144, from balls: x, y, velocity, spins (sx, sy, sz), motion and flag
  private void copyRow(BallTable balls, int ball) {
    int row = ball * 9;
    intBuf144[row] = balls.getX(ball);
    intBuf144[row + 1] = balls.getY(ball);
    balls.getVelocity(ball, motionScratch);
    System.arraycopy(motionScratch, 0, intBuf144, row + 2, 5);
    intBuf144[row + 7] = balls.getMotion(ball);
    intBuf144[row + 8] = balls.getFlag(ball);
  }

  // Turns ball's quaternion by a roll of (dx, dz) in render space: (dz, 0, -dx) / d is the axis,
  // and 18543 / 65536 takes d to half the angle in angle units (d / 2R * 262144 / 2pi).
  private void roll(int ball, int dx, int dz) {
    long d = sqrtFixed((long) dx * dx + (long) dz * dz);
    if (d == 0) {
      return;
    }
    fillSinCos((int) (d * 18543 >> 16), sinCos);
    long c = sinCos.second;
    long rx = dz * (long) sinCos.first / d;
    long rz = -dx * (long) sinCos.first / d;
    int k = ball * 4;
    long w = turn[k];
    long x = turn[k + 1];
    long y = turn[k + 2];
    long z = turn[k + 3];
    long nw = c * w - rx * x - rz * z >> 30;
    long nx = c * x + rx * w - rz * y >> 30;
    long ny = c * y - rx * z + rz * x >> 30;
    long nz = c * z + rx * y + rz * w >> 30;
    long n = sqrtFixed(nw * nw + nx * nx + ny * ny + nz * nz);
    if (n == 0) {
      return;
    }
    turn[k] = (int) ((nw << 30) / n);
    turn[k + 1] = (int) ((nx << 30) / n);
    turn[k + 2] = (int) ((ny << 30) / n);
    turn[k + 3] = (int) ((nz << 30) / n);
  }

  public void resetRack() {
    throw new UnsupportedOperationException("issue 9: rules");
  }

  public void newGame() {
    throw new UnsupportedOperationException("issue 9: rules");
  }

  public void updateRack() {
    throw new UnsupportedOperationException("issue 9: rules");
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
    rollFactor = gameType == 5 ? 512 : gameType == 6 ? 32 : 64;
    slideFactor = gameType == 5 ? 64 : gameType == 6 ? 1024 : 512;
    railFactor = gameType == 5 ? 6 : gameType == 6 ? 10 : 9;
  }

  /** The first rack of a match: racked, the break to come; the caller picks the breaker. */
  public void resetTable() {
    newRack();
    stateB.foulType = 0;
    foulPending = false;
    cueBallPocketed = false;
  }

  /** The next number, 0..32767, of a generator seeded from the clock; bit 0 picks the breaker. */
  public int nextRandom() {
    randomSeed = randomSeed * 1103515245 + 12345;
    return randomSeed >>> 16 & 32767;
  }

  /**
   * Writes the game, the match record and the balls (Pause Game, Pause Career); readState reads
   * them back.
   */
  public void writeState(DataReader out) {
    RenderSnapshot s = stateB;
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
    gameType = (short) v[0];
    playerMode = v[1];
    aiSkill = (short) v[2];
    currentColor = v[3];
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
    in.readInts(savedLayout, 48);
    layoutPending = true;
    updateActive();
  }

  // The rules part of applySettings: the match's players (0 the human, 1 the opponent) and game
  // mode, and, in a built room, the balls that readState read.
  private void applyRules() {
    if (main != null) {
      stateB.gameMode = (byte) main.gameMode;
    }
    stateB.players[0] = 0;
    stateB.players[1] = 1;
    stateB.humanPlayer = 0;
    if (layoutPending && (main == null || main.scene != null)) {
      layoutPending = false;
      for (int i = 0; i < 16; i++) {
        table.removeBall(i);
      }
      for (int i = 0; i < 16; i++) {
        if (savedLayout[3 * i] == 0) {
          table.setBall(i, savedLayout[3 * i + 1], savedLayout[3 * i + 2]);
        }
      }
      syncPositions();
    }
  }

  // ---------------------------------------------------------------------------------------------
  // balls and the cue, as the drawing and the controls see them

  public void getBallMatrices(int ball, int[] model, int[] shadow) {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void getSpritePosition(int ball, int[] out) {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void setSpritePosition(int ball, int[] position) {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public int getSpriteFlag(int ball) {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public int measureLength(int dirX, int dirZ) {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void resetPendingFlag() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public int castRay(Vec3 aim, Vec3 tip) {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void updateView() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void refresh() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  // ---------------------------------------------------------------------------------------------
  // the shot

  public void saveState() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void markDirty() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void beginFrame() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void prepareShot() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void passTurn() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public int tryFinish() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void beginOrbit() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public int advanceOrbit() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void startShot() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void startRun() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public int tryCommit() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void drainPending() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void abortShot() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void pruneNodes() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  // replay of the last shot
  public void refreshRack() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void startPhase() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public int checkTimeout() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void restoreState2() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  // ---------------------------------------------------------------------------------------------
  // aim-aid prediction on a copy of the balls (StatusPanel)

  public void prepareFrame(int power) {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void solve() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void advanceOne() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void shiftBlock() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public boolean containsSymbol() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public boolean findSymbol() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void storeVertex(int entry, int[] out, int offset) {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void loadVertex(int entry, int[] out, int offset) {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void refreshSlot(int entry, int ball) {
    throw new UnsupportedOperationException("issue 8: physics");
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
  private boolean layoutPending;

  /**
   * The rules after each shot, from the ball table's log of it: the foul and its message, ball in
   * hand, groups, points, spotting, whose turn it is, the end of the rack and of the match.
   */
  public void advanceState() {
    BallTable t = table;
    RenderSnapshot s = stateB;
    int p = s.currentPlayer;
    int other = 1 - p;
    boolean breakShot = (s.flags & 1) != 0;
    int potted = t.pocketMask & 0xfffe;
    boolean scratch = (t.pocketMask & 1) != 0;
    buildMatchMask();
    // the object balls on the table when the shot began
    int before = matchMask | potted;
    boolean onEight = gameType == 2 && s.targetBall != 0 && (group(p) & before) == 0;
    int first = t.firstHit;
    int foul = 0;
    if (first < 0) {
      foul = 12;
    } else if (gameType >= 3) {
      if (first != Integer.numberOfTrailingZeros(before)) {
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
    if (foul == 0 && scratch) {
      foul = 13;
    }
    boolean fouled = foul != 0;
    s.foulType = (byte) foul;
    foulPending = fouled;
    cueBallPocketed = scratch;
    s.flags &= ~7;
    s.shotCount++;
    s.fouls[p] = (short) (fouled ? s.fouls[p] + 1 : 0);
    int winner = -1;
    int spot = 0;
    boolean keep = false;
    switch (gameType) {
      case 1:
        // straight pool: a point a ball; a foul costs one, the third in a row sixteen
        if (fouled) {
          spot = potted;
          s.points[p] -= s.fouls[p] >= 3 ? 16 : 1;
          if (s.fouls[p] >= 3) {
            s.fouls[p] = 0;
          }
        } else if (potted != 0) {
          keep = true;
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
          for (int k = t.pocketCount - 1; k >= 0; k--) {
            if (t.pocketBall[k] != 0 && t.pocketBall[k] != 8) {
              ball = t.pocketBall[k];
            }
          }
          s.targetBall = (byte) ((ball < 8 ? p : other) + 1);
        }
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
          s.points[p] += (potted >> b & 1) * b;
        }
        if (s.points[p] > 60) {
          winner = p;
        }
        break;
      default:
        // nine-, six- and ten-ball: the money ball wins, also on a combination or the break
        if (fouled) {
          spot = potted & slideFactor;
          if (s.fouls[p] >= 3) {
            winner = other;
          }
        } else {
          winner = (potted & slideFactor) != 0 ? p : -1;
          keep = potted != 0;
        }
        break;
    }
    if (winner >= 0) {
      endRack(winner);
      return;
    }
    for (int b = 1; b < 16; b++) {
      if ((spot >> b & 1) != 0) {
        t.spot(b);
      }
    }
    if (fouled) {
      // ball in hand; after a foul on the eight-ball break, behind the head string
      s.flags |= gameType == 2 && breakShot ? 6 : 2;
    }
    if (scratch || (s.flags & 4) != 0 && t.getY(0) > -(t.halfLength >> 1)) {
      placeCueBall();
    }
    if (!keep && playerMode != 0) {
      s.currentPlayer = (byte) other;
      s.turnCount++;
    }
    buildMatchMask();
    if (gameType == 1 && Integer.bitCount(matchMask) < 2) {
      rerack();
    }
    updateActive();
  }

  // the balls of player p's group in eight-ball; none while the table is open
  private int group(int p) {
    return stateB.targetBall == 0 ? 0 : stateB.targetBall == p + 1 ? SOLIDS : STRIPES;
  }

  // the pocket that ball went into on the last shot, or -1
  private int pocketOf(int ball) {
    BallTable t = table;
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
    for (int x = 0; x < t.halfWidth; x += BallTable.RADIUS) {
      for (int y = -(t.halfLength >> 1); y > -t.halfLength; y -= BallTable.RADIUS) {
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
    t.removeBall(0);
    if (left != 0) {
      t.removeBall(left);
    }
    t.rack(rack, new int[] {n == 15 ? 1 : 0, 2, 3, 4, 5});
    int head = -(t.halfLength >> 1);
    while (left != 0 && !t.place(left, x, y, false) && head < t.halfLength) {
      // in the rack's way: to the head spot, or as near to it as it fits towards the foot
      x = 0;
      y = head;
      head += BallTable.RADIUS;
    }
    if (!cueOn || !t.place(0, cueX, cueY, false)) {
      placeCueBall();
      stateB.flags |= 6;
    }
  }

  // The rack is won: a game to the winner (in practice only the player's count), the end of the
  // match at the race length, or else a new rack that the winner breaks.
  private void endRack(int winner) {
    RenderSnapshot s = stateB;
    if (playerMode != 0 || winner == 0) {
      s.gamesWon[winner]++;
      if (s.gamesWon[winner] >= s.raceLength) {
        s.gamesWon[winner] = s.raceLength;
        s.flags |= 8;
        return;
      }
    }
    s.currentPlayer = (byte) (playerMode == 0 ? 0 : winner);
    s.turnCount++;
    newRack();
  }

  // A new rack: the balls racked, the break to come (and the session, over at the last match's
  // end, open), the table open, no fouls and (rotation) no points; the current player breaks.
  private void newRack() {
    byte breaker = stateB.currentPlayer;
    newGame();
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
    activePlayer = playerMode == 2 ? stateB.humanPlayer : stateB.currentPlayer;
  }

  /** Finds the balls 1-15 still on the table (matchMask). */
  public void buildMatchMask() {
    int mask = 0;
    for (int i = 1; i < 16; i++) {
      if (getSpriteFlag(i) != 16) {
        mask |= 1 << i;
      }
    }
    matchMask = mask;
  }

  /** Eight-ball: the player at the table has no ball of the group left, so plays the 8. */
  public boolean hasMatch() {
    buildMatchMask();
    return gameType == 2 && stateB.targetBall != 0
        && (group(stateB.currentPlayer) & matchMask) == 0;
  }

  /** The player resigns the match: the other gets the race length (straight pool: the points). */
  public void concede(int player) {
    if (gameType == 1) {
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
    if (playerMode != 0) {
      stateB.currentPlayer ^= 1;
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

  public void beginSearch() {
    throw new UnsupportedOperationException("issue 10: computer player");
  }

  public int think() {
    throw new UnsupportedOperationException("issue 10: computer player");
  }

  public void updateScore() {
    throw new UnsupportedOperationException("issue 10: computer player");
  }

  public int computeSearchCenter() {
    throw new UnsupportedOperationException("issue 10: computer player");
  }

  public void computeHeading() {
    throw new UnsupportedOperationException("issue 10: computer player");
  }

  public int adjustView() {
    throw new UnsupportedOperationException("issue 10: computer player");
  }

  public void resetCenter() {
    throw new UnsupportedOperationException("issue 10: computer player");
  }

  public void syncCamera() {
    throw new UnsupportedOperationException("issue 10: computer player");
  }
}
