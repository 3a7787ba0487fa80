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

  public void initNodes() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void reset() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void initBoxes() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void initPockets() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void setupTable() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void resetShot() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void updateBalls() {
    throw new UnsupportedOperationException("issue 8: physics");
  }

  public void syncPositions() {
    throw new UnsupportedOperationException("issue 8: physics");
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
    throw new UnsupportedOperationException("issue 9: rules");
  }

  public void setupMode(int gameType) {
    throw new UnsupportedOperationException("issue 9: rules");
  }

  public void resetTable() {
    throw new UnsupportedOperationException("issue 9: rules");
  }

  public int nextRandom() {
    throw new UnsupportedOperationException("issue 9: rules");
  }

  public void writeState(DataReader out) {
    throw new UnsupportedOperationException("issue 9: rules");
  }

  public void readState(DataReader in) {
    throw new UnsupportedOperationException("issue 9: rules");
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

  public void advanceState() {
    throw new UnsupportedOperationException("issue 9: rules");
  }

  public void buildMatchMask() {
    throw new UnsupportedOperationException("issue 9: rules");
  }

  public boolean hasMatch() {
    throw new UnsupportedOperationException("issue 9: rules");
  }

  public void concede(int player) {
    throw new UnsupportedOperationException("issue 9: rules");
  }

  public void recordResult() {
    throw new UnsupportedOperationException("issue 9: rules");
  }

  public void callMiscall() {
    throw new UnsupportedOperationException("issue 9: rules");
  }

  public void forfeitMatch() {
    throw new UnsupportedOperationException("issue 9: rules");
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
