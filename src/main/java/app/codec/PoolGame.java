/*
 * Runs the whole game around one rule engine (game) and one table scene. startGame creates the
 * renderer, HUD font, audio mixer and engine, reads opponents, prefs and careers, and chooses the
 * first tick state. tick is then called once per frame: it advances a smoothed clock, takes one
 * input event from a ring buffer that queueInputEvent fills under the same lock, and steps a state
 * machine that shows menus, loads a room through initRoom, plays through scene.dispatch and
 * renderFrame, and settles results. Prefs, career records and the two match save files are shared
 * by these paths and rewritten through savePrefs, saveCareer, saveQuickPlay and suspendCareer.
 */
package app.codec;

import android.media.AudioManager;

import app.archive.ArchivePack;
import app.archive.AssetSource;
import app.archive.DataReader;
import app.archive.Stopwatch;
import app.audio.AudioMixer;
import app.zalritix.MainMenuScreen;
import app.zalritix.MessageBoxScreen;
import app.zalritix.PauseMenu;
import app.control.StatusPanel;
import app.control.TableScene;
import app.render.data.Rect;
import app.menu.ScreenStack;
import app.render.Animation;
import app.render.GlRenderer;
import app.render.MeshModel;
import app.render.Model;
import app.render.SpriteBatch;
import app.render.TextRenderer;
import app.render.TextureImage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class PoolGame {
  static Random random = new Random();
  // rating adjustment curve, indexed by the rating difference to the opponent
  public static final int[] waveTable = {-1606, -1652, -1699, -1747, -1797, -1848, -1900, -1954, -2009, -2066, -2125, -2185,
      -2246, -2309, -2374, -2441, -2510, -2580, -2652, -2727, -2803, -2881, -2961, -3044, -3128, -3215, -3304,
      -3396, -3490, -3586, -3685, -3786, -3890, -3997, -4106, -4218, -4333, -4451, -4572, -4696, -4823, -4953,
      -5087, -5223, -5363, -5507, -5654, -5804, -5958, -6116, -6278, -6443, -6612, -6785, -6962, -7143, -7328,
      -7518, -7712, -7910, -8112, -8319, -8530, -8746, -8966, -9191, -9421, -9656, -9895, -10139, -10388, -10643,
      -10902, -11166, -11435, -11709, -11988, -12273, -12563, -12857, -13158, -13463, -13773, -14089, -14410,
      -14736, -15067, -15404, -15746, -16093, -16445, -16802, -17164, -17531, -17903, -18280, -18662, -19048,
      -19439, -19835, -20236, -20640, -21050, -21463, -21880, -22302, -22727, -23156, -23589, -24025, -24465,
      -24908, -25354, -25803, -26254, -26709, -27165, -27624, -28085, -28548, -29013, -29479, -29946, -30415,
      -30884, -31355, -31826, -32297, -32768, 32296, 31825, 31354, 30883, 30414, 29945, 29478, 29012, 28547,
      28084, 27623, 27164, 26708, 26253, 25802, 25353, 24907, 24464, 24024, 23588, 23155, 22726, 22301, 21879,
      21462, 21049, 20639, 20235, 19834, 19438, 19047, 18661, 18279, 17902, 17530, 17163, 16801, 16444, 16092,
      15745, 15403, 15066, 14735, 14409, 14088, 13772, 13462, 13157, 12856, 12562, 12272, 11987, 11708, 11434,
      11165, 10901, 10642, 10387, 10138, 9894, 9655, 9420, 9190, 8965, 8745, 8529, 8318, 8111, 7909, 7711, 7517,
      7327, 7142, 6961, 6784, 6611, 6442, 6277, 6115, 5957, 5803, 5653, 5506, 5362, 5222, 5086, 4952, 4822, 4695,
      4571, 4450, 4332, 4217, 4105, 3996, 3889, 3785, 3684, 3585, 3489, 3395, 3303, 3214, 3127, 3043, 2960, 2880,
      2802, 2726, 2651, 2579, 2509, 2440, 2373, 2308, 2245, 2184, 2124, 2065, 2008, 1953, 1899, 1847, 1796, 1746,
      1698, 1651};
  /**
   * Sixteen packed colours, one per ball number. initRoom copies this table or twoColorBallColors
   * into game.ballColors and keeps the chosen one in activeBallColors.
   */
  public static final int[] standardBallColors = {15790320, 12632096, 2895043, 12783632, 10813605, 14250761, 27732,
      7289856, 0, 16777113, 2895043, 12783632, 10813605, 14250761, 27732, 7289856};
  /**
   * Used instead of standardBallColors when the engine game type is 2 at the moment initRoom
   * copies the colours.
   */
  public static final int[] twoColorBallColors = {15790320, 12829489, 12829489, 12829489, 12829489, 12829489,
      12829489, 12829489, 0, 12783632, 12783632, 12783632, 12783632, 12783632, 12783632, 12783632};
  public static final int[] configValues = {8, 5, 16711681, 16711681};
  /**
   * Sizes the samples array when each instance is built; changing it later does not resize arrays
   * that already exist.
   */
  static int sampleCount = 8;
  /**
   * Serves as both the clamp and the divisor for the delta in computeSpot, so it must never be 0.
   * A delta of this size maps to the full aimX.
   */
  public static int maxAimDelta = 550;
  /**
   * Foul captions shown by the message box at the end of renderFrame, chosen from stateB.foulType.
   */
  public static final String foulScratch = new String("Foul: Scratch");
  public static final String foulLowestNotFirst = new String("Foul: Lowest Ball Not Hit First");
  public static final String foulRailNotHit = new String("Foul: Rail Not Hit");
  public static final String foulThreeRailsNotHit = new String("Foul: 3 Rails Not Hit");
  public static final String foulOwnNotFirst = new String("Foul: Own Ball Not Hit First");
  public static final String foul8BallNotFirst = new String("Foul: 8 Ball Not Hit First");
  public static final String foulBallNotHit = new String("Foul: Ball Not Hit");
  public static final String strokeThroughCue = new String("Stroke Cuestick Thru Cueball");

  /**
   * Text and border alpha for the HUD, also applied to the ball icon sprites each frame.
   */
  int hudAlpha;
  public int gameMode;
  public int startMode;
  public int resumeFlag;
  /**
   * Game clock in ms. tick advances it from the averaged frame length rather than reading the
   * stopwatch directly, and the timed states and audio.processEvents use it.
   */
  int currentTime;
  /**
   * Fractional clock that currentTime is rounded from. It is kept as a double so that the 1/8
   * correction toward the stopwatch is not lost to rounding.
   */
  double smoothedTime;
  public int keyboardResult;
  public String reservedText;
  /**
   * HUD metrics that startGame derives from font.bitmapWidth; renderFrame positions all HUD text,
   * icons and the bar itself from them.
   */
  public int hudHeight;
  public int hudTextY;
  int scoreX;
  int statusX;
  int iconX;
  int iconTopY;
  int iconBottomY;
  int iconSize;
  int nameX;
  /**
   * View id that tick applies to camera.viewId once viewRestoreTime has passed during play.
   */
  int pendingCameraMode;
  public int careerCount;
  /**
   * Zoom limits that initRoom sets from the table length of the loaded room.
   */
  public int zoomMin;
  public int zoomMax;
  public boolean needsRedraw;
  boolean playerWon;
  public boolean debugMode;
  /**
   * Per-ball 4x4 fixed-point matrices, created in startGame and refilled every frame by
   * getBallMatrices in renderFrame.
   */
  int[][] shadowMatrices;
  MainMenuScreen mainMenu;
  /**
   * Mixer that runs on its own thread from startGame until endGame stops it.
   */
  public AudioMixer audio;
  public TextureImage envMapTexture;
  public TextureImage ghostBallTexture;
  public TextureImage glowTexture;
  TextureImage shadowTexture;
  BoxRenderer roomBox;
  public int pendingState;
  /**
   * Set in initRoom and copied into the rule engine.
   */
  int viewScale;
  public Opponent[] opponents;
  public int backgroundColor;
  int[][] ballMatrices;
  /**
   * Stopwatch created by startGame and dropped by endGame; queueInputEvent ignores input while it
   * is null.
   */
  public Stopwatch timer;
  /**
   * Deadline in currentTime ms for the timed states 1 and 2.
   */
  int nextStateTime;
  public GL10 gl;
  int[] activeBallColors;
  int screenWidth;
  int screenHeight;
  /**
   * Direct native-order buffers holding the shadow quad, filled once in startGame. renderFrame
   * rewinds both to position 0 before handing them to GL.
   */
  IntBuffer shadowVertices;
  IntBuffer shadowTexCoords;
  public boolean fastMode;
  int spaceA;
  int spaceB;
  int spaceC;
  int testEndTime;
  int spareCounter;
  int spareIndex;
  int spareOffsetX;
  int spareOffsetY;
  int lineHeight;
  public boolean ready = false;
  /**
   * Only the low 24 bits of this field and of borderColor outlast the first HUD frame, because
   * renderFrame rebuilds their alpha byte from the scene fade every frame.
   */
  int fillColor = 2130706432;
  int borderColor = -1;
  int highlightColor = -256;
  public int tableWidth = 851968;
  public int tableLength = 1703936;
  /**
   * Thirty-two persisted bytes read from and written to Prefs.dat. As the code uses them: 0
   * version (5), 1 sound when above 0, 2 camera assist when 1, 3 highest rooms unlocked, 4 room, 5
   * variant, 7 opponent, 8 selected career, 10 start count, 11 race length, 12 point target, 13
   * player mode, 14 aim guide, 16 room detail (2 for the full room model, others for the box), 17
   * fast mode, 19 quick play saved, 20 career suspended, 21 match saved on exit, 23 movie error
   * pending.
   */
  public byte[] prefs = new byte[32];
  public Stats settings = new Stats();
  float fps = 30.0F;
  /**
   * Score and time pairs that setActivePlayer fills from playerTimes and playerTimesOld in mode 0,
   * or from playerLimits and playerLimitsOld in mode 1. startGame seeds those source pairs.
   */
  int[] playerScores = new int[2];
  int[] playerScoresOld = new int[2];
  int[] playerTimes = new int[2];
  int[] playerTimesOld = new int[2];
  int[] playerLimits = new int[2];
  int[] playerLimitsOld = new int[2];
  /**
   * Starts at -1, so the first setActivePlayer call always copies.
   */
  int activeMode = -1;
  /**
   * Scratch output of getSpritePosition. Index 0 is read as x and index 2 as z.
   */
  int[] cueBallPos = new int[32];
  int frameCount = 0;
  int startTime = 0;
  /**
   * Combined view and projection, in doubles, handed to roomModel.draw when room detail is 2.
   */
  double[] matrixDouble = new double[16];
  public boolean careerSuspended = false;
  public boolean quickPlaySaved = false;
  boolean reservedState = false;
  public byte[] scratchBytes = new byte[256];
  int roomColor = 0;
  int feltGreenDark = 1593353;
  int feltGreen = 2451214;
  int woodBrown = 3415830;
  int slateGrey = 3555657;
  int slateLight = 5135977;
  int feltGreenLight = 4094008;
  int woodRed = 5844258;
  int steelGrey = 7041665;
  int feltGreenBright = 3770401;
  public int playerCount = 2;
  public String playerName1 = "Player 1";
  public String playerName2 = "Player 2";
  /**
   * True while tick runs; a nested call returns at once.
   */
  boolean inTick = false;
  int[] workBuffer = new int[2192];
  int workIndex = 0;
  boolean viewRestorePending = false;
  int viewRestoreTime = 0;
  public boolean soundOn = true;
  int spareTicks = 0;
  public boolean careerUnlocked = false;
  int[] viewMatrix = new int[16];
  int[] projectionMatrix = new int[16];
  int[] cueMatrix = new int[16];
  int[] modelViewMatrix = new int[16];
  int[] ghostMatrix = new int[16];
  /**
   * Sliding frame-time window used by tick. frameSampleIndex stays in 0..frameSampleCount - 1.
   */
  int frameSampleIndex = 0;
  int frameSampleSum = 0;
  int frameSampleCount = 20;
  int[] frameSamples = new int[75];
  int loadStage = 0;
  int[] cushionX = new int[6];
  int[] cushionY = new int[6];
  int[] cushionZ = new int[6];
  int[] cushionWidth = new int[6];
  int[] cushionHeight = new int[6];
  int[] cushionDepth = new int[6];
  int[] cushionAngle = new int[6];
  int[] cushionFlags = new int[6];
  int[] cushionState = new int[6];
  int spacing = 38;
  public Rect hudRect = new Rect();
  Rect sideRect = new Rect();
  Rect fullRect = new Rect();
  Rect spareRect = new Rect();
  Rect bottomRect = new Rect();
  Rect textRect = new Rect();
  Rect messageRect = new Rect();
  /**
   * Career records. Entries 0 to careerCount - 1 are valid, and the rest may be null or stale.
   */
  public SaveData[] careerRecords = new SaveData[256];
  /**
   * Index into careerRecords of the career being played. startGame restores it from prefs[8] when
   * that value is in range.
   */
  public int careerRoomIndex = 0;
  public int spareValue = 0;
  /**
   * Stake of the current career match. It is copied into settings before applySettings, paid or
   * charged in tick state 9, and restored by resumeCareer.
   */
  public int wager = 0;
  public int bonus = 0;
  public int winnings = 0;
  /**
   * True while a career match is set up or played; tick state 9 clears it once the result has been
   * saved.
   */
  public boolean inCareer = false;
  public int opponentCount = 0;
  int[] spareInts = new int[42];
  int[] spareQuad = new int[4];
  int[][] pocketBoxes = new int[6][4];
  int[][] pocketRails = new int[6][4];
  int[][] pocketLines = new int[6][8];
  int[][] railPoints = new int[6][24];
  int[][] railNormals = new int[6][32];
  int[][] jawLines = new int[6][8];
  int[][] jawBoxes = new int[6][4];
  int[][] jawPoints = new int[6][8];
  int[][] jawNormals = new int[6][8];
  int[] spareList = null;
  int[] ballOrder = new int[16];
  int[] ballFlags = new int[16];
  boolean layoutDirty = false;
  boolean layoutReady = false;
  public boolean opponentShooting = false;
  ScreenStack screens = new ScreenStack();
  public TableScene scene = null;
  /**
   * Rule engine, created in startGame; most of the match state lives in game.stateB.
   */
  public BlockCoder game = null;
  public GlRenderer renderer = null;
  public Model[] ballModels = new Model[3];
  public TextureImage[] ballTextures = new TextureImage[16];
  public Model tableModel = null;
  public Model tableBedModel = null;
  public MeshModel roomModel = null;
  public Camera camera = null;
  public Body ballState = new Body();
  int[] scaleMatrix = new int[16];
  int[] spareRow = new int[32];
  int[] spareColumn = new int[32];
  /**
   * Room number 0..5 while a room is loaded, and -1 after unloadRoom.
   */
  int currentRoom = -1;
  SpriteBatch ballIcons = null;
  boolean resetAllowed = false;
  int lastKey = 0;
  int lastKeyTime = 0;
  long[] samples = new long[sampleCount];
  public TextRenderer font = null;
  int[] touchX = new int[4];
  int[] touchY = new int[4];
  int[] eventLog = new int[548];
  int eventLogSize = 0;
  int lastTickTime = 0;
  boolean touchActive = false;
  int touchCount = 0;
  public int menuSelection = 0;
  long pauseStart = 0L;
  long pauseTotal = 0L;
  boolean paused = false;
  int pauseCount = 0;
  public String statusText = null;
  // ring buffer of input events, four ints per event
  int[] eventQueue = new int[2048];
  /**
   * Number of events waiting in eventQueue, between 0 and 128.
   */
  public int eventCount = 0;
  /**
   * Ring offsets into eventQueue, always multiples of 4 below 512.
   */
  int eventWrite = 0;
  int eventRead = 0;
  boolean holdCamera = false;
  /**
   * The single event handed to the screens or the scene in this tick. tick fills it from the queue
   * or with the 275 filler.
   */
  int[] currentEvent = new int[4];
  public int hintMode = 2;
  // how long the computer took to choose its last shot, in ms
  public int lastShotTime;
  String lastMessage = null;
  boolean showMessages = true;
  int messageTime = 0;
  int messageColor = 0;
  int[] cameraTarget = new int[4];
  long[] cueViewMatrix = new long[16];
  long[] savedViewMatrix = new long[16];
  boolean roomActive = false;
  /**
   * Tick state. Its initial value 4 builds the main menu; startGame replaces it with the real
   * starting state.
   */
  public int gameState = 4;
  public int nextMode = 0;
  int stateDelay = 0;
  public boolean cameraAssist = false;
  boolean cameraLocked = false;
  /**
   * Cue stick animation, built by loadRoomModels and drawn with the cue matrix at the end of the
   * 3D pass.
   */
  public Animation overlay = null;
  public boolean firstFrame = true;
  public int viewMode = 0;
  public boolean firstRun = false;
  public boolean bonusActive = false;
  /**
   * Folder holding Prefs.dat, vpCareer.dat and the two match save files.
   */
  public String dataPath;
  AssetSource assets;
  ArchivePack archive;
  AudioManager audioManager;

  /**
   * Stores only the asset source and the save folder here; GL state, audio and the game objects
   * are created later in startGame.
   */
  public PoolGame(AssetSource assets, String dataPath, AudioManager audioManager) {
    this.dataPath = dataPath;
    this.assets = assets;
    archive = new ArchivePack();
    archive.setAssets(this.assets);
    System.out.println("Audio Manager is " + audioManager);
    this.audioManager = audioManager;
  }

  /**
   * Border of a rect: 2-pixel top and bottom bars, and 1-pixel sides inset by one pixel at each
   * end. Uses textRect as scratch.
   */
  private void drawFrame(Rect rect, int color) {
    textRect.left = rect.left;
    textRect.right = rect.right;
    textRect.top = rect.top;
    textRect.bottom = rect.top + 2;
    renderer.fillRect(textRect, color);

    textRect.left = rect.left;
    textRect.right = rect.left + 1;
    textRect.top = rect.top + 1;
    textRect.bottom = rect.bottom - 1;
    renderer.fillRect(textRect, color);

    textRect.left = rect.left;
    textRect.right = rect.right;
    textRect.top = rect.bottom - 2;
    textRect.bottom = rect.bottom;
    renderer.fillRect(textRect, color);

    textRect.left = rect.right - 1;
    textRect.right = rect.right;
    textRect.top = rect.top + 1;
    textRect.bottom = rect.bottom - 1;
    renderer.fillRect(textRect, color);
  }

  private void drawCenteredText(String text) {
    // measureWidth packs the width in the low 16 bits and the height in the high 16 bits.
    int sizeTxt = GlRenderer.measureWidth(font, text);

    int lenTxt = sizeTxt & 0xffff;
    int heightTxt = (sizeTxt >> 16) & 0xffff;

    int x = screenWidth / 2 - lenTxt / 2;
    int y = screenHeight / 2 - heightTxt / 2;

    // On an 800x480 screen, a 200x30 text with lineHeight 20 starts at (300, 225) and gets the box
    // 290..520 by 220..260; the right padding is a full lineHeight and the left padding half of
    // it.
    messageRect.left = x - lineHeight / 2;
    messageRect.right = lenTxt + x + lineHeight;
    messageRect.top = y - lineHeight / 4;
    messageRect.bottom = heightTxt + y + lineHeight / 4;

    renderer.fillRect(messageRect, fillColor);
    drawFrame(messageRect, borderColor);
    GlRenderer.drawText(font, x, y, text, -1);
  }

  public static String formatMoney(int amount) {
    // Always US grouping: 1500 gives "$1,500".
    NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
    String y = new String("$" + numberFormat.format(amount));
    return y;
  }

  /**
   * Difficulty 0, or any value other than 1 to 3, gives 75.
   */
  public static int getStakeAmount(int difficulty) {
    // This stake is also the floor that a career balance is topped up to after a lost match in
    // tick state 9.
    int result;
    switch (difficulty) {
      default: {
        result = 75;
        break;
      }
      case 1: {
        result = 150;
        break;
      }
      case 2: {
        result = 300;
        break;
      }
      case 3: {
        result = 675;
        break;
      }
    }
    return result;
  }

  /**
   * Copies the pair only when the mode changes.
   */
  private void setActivePlayer(int flag) {
    // Repeat calls with the same mode do nothing, so calling this every frame from updateDialogs
    // (mode 0) and from the play state (mode 1) copies only when the mode switches.
    if (flag == activeMode) {
    } else if (flag == 0) {
      for (int i = 0; i < 2; i++) {
        playerScoresOld[i] = playerTimes[i];
        playerScores[i] = playerTimesOld[i];
      }
    } else {
      for (int i = 0; i < 2; i++) {
        playerScoresOld[i] = playerLimitsOld[i];
        playerScores[i] = playerLimits[i];
      }
    }
    activeMode = flag;
  }

  private void loadRoomModels(int room) {
    String roomName;

    // Room numbers 1 to 5 name their archive, and 0 or any other number falls back to Garage.
    // Every asset except the ball meshes, which come from the shared misc archive, is read from
    // Rooms/<name>.xmf.
    switch (room) {
      case 1: {
        roomName = new String("HawgPen");
        break;
      }
      case 2: {
        roomName = new String("PitStop");
        break;
      }
      case 3: {
        roomName = new String("DeepPockets");
        break;
      }
      case 4: {
        roomName = new String("HardTimes");
        break;
      }
      case 5: {
        roomName = new String("BeachHouse");
        break;
      }
      default: {
        roomName = new String("Garage");
        break;
      }
    }
    // Three cue stick textures for the overlay; unloadRoom later clears the overlay's slots one by
    // one.
    TextureImage cueTexture =
        renderer.getTexture("Stick.tga", "Rooms", roomName + ".xmf");
    TextureImage cueTextureShoot =
        renderer.getTexture("StickShoot.tga", "Rooms", roomName + ".xmf");
    TextureImage cueTextureTip =
        renderer.getTexture("StickTip.tga", "Rooms", roomName + ".xmf");
    overlay = new Animation();
    overlay.bind(renderer, cueTexture);
    overlay.slots[1] = cueTextureShoot;
    overlay.slots[2] = cueTextureTip;
    DataReader fileStream =
        archive.loadEntry("Stick.msh", "Rooms", roomName + ".xmf");
    // Without a Stick.msh entry the overlay keeps its textures but reads no mesh.
    if (fileStream != null) {
      overlay.read(fileStream);
    }

    // Drawn under every visible ball in the shadow pass of renderFrame.
    shadowTexture = renderer.getTexture("_BallShadow.tga", "Rooms", roomName + ".xmf");

    // Each model gets its renderer and archive through context and setup before load reads its
    // mesh stream.
    tableModel = new Model();
    tableModel.context = renderer;
    fileStream =
        archive.loadEntry(roomName + "Table.msh", "Rooms", roomName + ".xmf");
    tableModel.setup(renderer, "Rooms", roomName + ".xmf");
    tableModel.load(fileStream);

    tableBedModel = new Model();
    tableBedModel.context = renderer;
    fileStream =
        archive.loadEntry(roomName + "TableBed.msh", "Rooms", roomName + ".xmf");
    tableBedModel.setup(renderer, "Rooms", roomName + ".xmf");
    tableBedModel.load(fileStream);

    // Three ball meshes of decreasing detail from the shared misc archive. Index 2 is also used
    // for the environment map and ghost passes in renderFrame.
    for (int i = 0; i < 3; i++) {
      String item;

      switch (i) {
        default: {
          item = null;
          break;
        }
        case 0: {
          item = new String("ball1104.msh");
          break;
        }
        case 1: {
          item = new String("ball612.msh");
          break;
        }
        case 2: {
          item = new String("ball264.msh");
          break;
        }
      }
      ballModels[i] = new Model();
      ballModels[i].context = renderer;
      fileStream = archive.loadEntry(item, "Misc", "misc.xmf");
      ballModels[i].setup(renderer, "Misc", "misc.xmf");
      ballModels[i].lightingMode = 1;
      ballModels[i].load(fileStream);
      ballModels[i].buildEnvTexCoords();
    }
    // Textures 0ball.tga to 15ball.tga are indexed by ball number. renderFrame puts the matching
    // one into the shared ball mesh before each draw.
    for (int i = 0; i < 16; i++) {
      String item = i + "ball.tga";
      ballTextures[i] = renderer.getTexture(item, "Rooms", roomName + ".xmf");
    }

    // Both are cleared so that afterwards only one of them is set, matching prefs[16] at load
    // time.
    roomModel = null;
    roomBox = null;
    // With room detail other than 2 the room is a textured box sized from the table. Length
    // 2211840 gives width 17694720, height 10 times the length (22118400), and depth 4.5 times the
    // table width.
    if (prefs[16] != 2) {
      int width = game.tableLength * 8;
      int height = (int) (game.tableLength * 8.0F * 1.25F);
      int depth = (int) (game.tableWidth * 5.0F * 0.9F);
      roomBox = new BoxRenderer(renderer, width, height, depth, tableModel.minY);
      float fontScale = renderer.fontScale;
      // fontScale is held at 1.0 for every wall texture load and restored afterwards.
      for (int wallIndex = 0; wallIndex < 6; wallIndex++) {
        renderer.fontScale = 1.0F;
        roomBox.faces[wallIndex] =
            renderer.getTexture(roomName + "Wall" + wallIndex + ".tga", "Rooms",
                roomName + ".xmf");
      }
      renderer.fontScale = fontScale;
    } else {
      roomModel = new MeshModel();
      roomModel.context = renderer;
      fileStream = archive.loadEntry(roomName + ".msh", "Rooms", roomName + ".xmf");
      roomModel.initialize(renderer, "Rooms", roomName + ".xmf");
      roomModel.load(fileStream);
    }
    // Used by the additive environment pass on every ball.
    envMapTexture = renderer.getTexture("_envMap.tga", "Rooms", roomName + ".xmf");
  }

  private void initRoom(int room) {
    // Builds a playable table for a room. It links renderer, camera, rule engine and scene; sets
    // the table size, zoom and physics factors for the room; turns the menu settings into engine
    // state according to gameMode; loads the room assets; and then sets the projection. gameMode 0
    // and 4 start a fresh match, and other modes keep the state already loaded into the engine.
    this.currentRoom = room;
    viewMode = 0;
    if (prefs[2] == 1) {
      cameraAssist = true;
    } else {
      cameraAssist = false;
    }
    ghostBallTexture = renderer.getTexture("ghostBall.tga", "Misc", "misc.xmf");
    glowTexture = renderer.getTexture("GlowBall.tga", "Misc", "misc.xmf");

    System.out.print("Load Room start: " + Runtime.getRuntime().freeMemory());
    System.out.println();

    loadStage = 0;
    // New Body and Camera objects replace the ones that unloadRoom set to null.
    ballState = new Body();
    System.gc();
    System.out.println("After ball " + Runtime.getRuntime().freeMemory());

    camera = new Camera();

    System.gc();
    System.out.println("After vpView " + Runtime.getRuntime().freeMemory());

    // hudRect goes back to the top bar here, because renderFrame can move it to the bottom.
    hudRect.left = 0;
    hudRect.top = 0;
    hudRect.right = screenWidth;
    hudRect.bottom = hudHeight + 4;

    // scene.skillLevel holds the room number; renderFrame reads it to choose the room 5 pocket
    // glow layout.
    scene = new TableScene();
    scene.skillLevel = room;

    System.gc();
    System.out.println("After csMain " + Runtime.getRuntime().freeMemory());

    // These cross links are set before initNodes, reset and the table setup below run on the
    // engine.
    scene.game = this;
    scene.playerHeights[0] = 2097152;
    scene.playerHeights[1] = 2097152;
    camera.renderer = renderer;
    camera.blockCoder = game;
    game.camera = camera;
    game.renderer = renderer;
    game.initNodes();
    game.screenWidth = screenWidth;
    game.screenHeight = screenHeight;
    game.centerY = game.screenHeight >> 1;
    game.centerX = game.screenWidth >> 1;

    game.reset();
    game.initBoxes();
    game.initPockets();
    // Single player (playerMode 0) plays with no opponent.
    game.opponentActive = true;
    if (settings.playerMode == 0) {
      game.opponentActive = false;
    }

    switch (room) {
      default: {
        break;
      }
      case 0: {
        // Rooms 0 to 2 share one table size and rooms 3 to 5 a larger one. The width is always
        // half the length, and packRgb gives the room's background colour.
        roomColor = GlRenderer.packRgb(78, 58, 33);
        game.tableWidth = 1105920;
        game.tableLength = 2211840;
        break;
      }
      case 1: {
        game.tableWidth = 1105920;
        game.tableLength = 2211840;
        roomColor = GlRenderer.packRgb(26, 62, 13);
        break;
      }
      case 2: {
        roomColor = GlRenderer.packRgb(16, 50, 78);
        game.tableWidth = 1105920;
        game.tableLength = 2211840;
        break;
      }
      case 3: {
        roomColor = GlRenderer.packRgb(78, 2, 2);
        game.tableWidth = 1460224;
        game.tableLength = 2916352;
        break;
      }
      case 4: {
        roomColor = GlRenderer.packRgb(78, 58, 33);
        game.tableWidth = 1460224;
        game.tableLength = 2916352;
        break;
      }
      case 5: {
        roomColor = GlRenderer.packRgb(10, 56, 20);
        game.tableWidth = 1460224;
        game.tableLength = 2916352;
        break;
      }
    }

    // The room's table size is also kept in this object's own fields.
    tableWidth = game.tableWidth;
    tableLength = game.tableLength;

    int width = renderer.screenWidth;
    int height = renderer.screenHeight;

    // Zoom limits are multiples of twice the table length. Rooms 0 to 2 allow a closer minimum:
    // length 2211840 gives about 2034892 to 10174464, and rooms 3 to 5 give about 4082892 for the
    // minimum.
    zoomMin = (int) (game.tableLength * 2.0F * 0.7F / 1.0F);
    zoomMax = (int) (game.tableLength * 2.0F * 2.3F / 1.0F);
    if (room < 3) {
      zoomMin = (int) (game.tableLength * 2.0F * 0.46F / 1.0F);
      zoomMax = (int) (game.tableLength * 2.0F * 2.3F / 1.0F);
    }

    // initBoxes runs again here, now that the room's table size has been stored; the first call
    // ran before the size was known.
    game.setupTable();
    game.initBoxes();
    game.resetRack();

    game.foulPending = false;
    BlockCoder.initTables();
    byte currentPlayer = game.stateB.currentPlayer;
    // Mode 0 starts a new game at once. Modes 1 and 3 copy the race length and games won from the
    // restored engine state into settings, so the settings-driven code below writes the same
    // values back.
    switch (gameMode) {
      default: {
        break;
      }
      case 0: {
        game.newGame();
        break;
      }
      // Falls through on purpose: mode 1 resets the variant and then also copies the race and
      // scores back from the match, as mode 3 does.
      case 1: {
        settings.gameVariant = 0;
      }
      case 3: {
        settings.raceLength = game.stateB.raceLength;
        settings.score1 = game.stateB.gamesWon[0];
        settings.score2 = game.stateB.gamesWon[1];
        break;
      }
    }
    game.updateRack();
    game.resetShot();

    game.updateBalls();
    BlockCoder.resetStatics();

    game.syncPositions();
    // The wager reaches the engine through settings, so it must be stored before applySettings
    // runs.
    settings.wager = wager;
    game.applySettings();

    // Colours are chosen from the type stored in settings before the variant mapping below
    // replaces it.
    game.gameType = (short) settings.gameType;
    if (game.gameType == 2) {
      activeBallColors = twoColorBallColors;
      System
          .arraycopy(twoColorBallColors, 0, game.ballColors, 0,
              16);
    } else {
      activeBallColors = standardBallColors;
      System
          .arraycopy(standardBallColors, 0, game.ballColors, 0,
              16);
    }
    game.stateB.raceLength = (short) settings.raceLength;
    if (inCareer) {
      game.stateB.gamesWon[0] = (short) settings.score1;
      game.stateB.gamesWon[1] = (short) settings.score2;
    }
    // Interim cue values; cuePower is raised to 6400 further down, once the match settings are
    // applied.
    game.cueAngle[0] = -21495808;
    game.cueAngle[1] = -21495808;
    game.cuePower[0] = 2304;
    game.cuePower[1] = 2304;

    // The camera stands further back on near-portrait screens. With length 2211840, that gives
    // 13271040 + 737280 = 14008320, against 11059200 + 1105920 = 12165120 on wider screens.
    if (screenWidth < screenHeight + 2) {
      game.viewDistance = game.tableLength * 6 + game.tableLength / 3;
    } else {
      game.viewDistance = game.tableLength * 5 + game.tableLength / 2;
    }
    game.aimGuide = true;

    boolean freshMatch;
    int sceneMode;

    // Only modes 0 and 4 start a fresh match and reset the scores. Other modes keep the restored
    // match and open the scene in mode 2.
    if (gameMode == 0) {
      freshMatch = true;
      sceneMode = 0;
    } else if (gameMode == 4) {
      freshMatch = true;
      sceneMode = 0;
    } else {
      freshMatch = false;
      sceneMode = 2;
    }

    // Maps the menu player mode to the engine mode. 0 is a single player (engine 0); 1 plays a
    // listed opponent (engine 2, with skill from the opponent); 2 is two local players (engine 1);
    // 3 plays the computer at a fixed skill 8 (engine 2).
    switch (settings.playerMode) {
      case 0: {
        playerName1 = "Player 1";
        game.playerMode = 0;
        game.remoteOpponent = false;
        break;
      }
      case 1: {
        game.playerMode = 2;
        // Default skill, replaced just below by the value derived from the opponent.
        game.aiSkill = 8;
        int opponentIndex = settings.opponentIndex;
        // AI skill is twice the opponent's level plus one. In a career, difficulty 0, 1 and 2
        // lower it by 4, 2 and 1, never below 1. Level 2 on difficulty 0: 5 - 4 = 1.
        int skill = opponents[opponentIndex].skillLevel * 2 + 1;
        if (inCareer) {
          switch (careerRecords[careerRoomIndex].difficulty) {
            case 0: {
              skill -= 4;
              if (skill <= 0) {
                skill = 1;
              }
              break;
            }
            case 1: {
              skill -= 2;
              if (skill <= 0) {
                skill = 1;
              }
              break;
            }
            case 2: {
              skill -= 1;
              if (skill <= 0) {
                skill = 1;
              }
              break;
            }
          }
        }
        game.aiSkill = (short) skill;
        // The opponent's name labels the second HUD line and the result dialogs. In a career,
        // playerName1 keeps the career name.
        playerName2 = opponents[settings.opponentIndex].name;
        game.remoteOpponent = false;
        if (!inCareer) {
          playerName1 = "Player 1";
        }
        break;
      }
      case 2: {
        game.playerMode = 1;
        game.remoteOpponent = false;
        playerName1 = "Player 1";
        playerName2 = "Player 2";
        break;
      }
      case 3: {
        game.playerMode = 2;
        game.remoteOpponent = false;
        game.aiSkill = 8;
        break;
      }
    }

    // Maps the menu variant to the engine's game type: 0→5, 1→2, 2→3, 3→6, 4→4, 5→1.
    switch (settings.gameVariant) {
      case 0: {
        game.gameType = 5;
        break;
      }
      case 1: {
        game.gameType = 2;
        break;
      }
      case 2: {
        game.gameType = 3;
        break;
      }
      case 3: {
        game.gameType = 6;
        break;
      }
      case 4: {
        game.gameType = 4;
        break;
      }
      case 5: {
        game.gameType = 1;
        break;
      }
    }

    // settings.gameType now holds the mapped engine type, and the next initRoom uses it for its
    // colour choice.
    settings.gameType = game.gameType;

    game.stateB.raceLength = (short) settings.raceLength;
    if (freshMatch) {
      // Game type 1 keeps its score in points, and the saved scores seed points; the other types
      // seed games won.
      if (game.gameType == 1) {
        game.stateB.points[0] = settings.score1;
        game.stateB.points[1] = settings.score2;
        game.stateB.gamesWon[0] = 0;
        game.stateB.gamesWon[1] = 0;
      } else {
        game.stateB.points[0] = 0;
        game.stateB.points[1] = 0;
        game.stateB.gamesWon[0] = (short) settings.score1;
        game.stateB.gamesWon[1] = (short) settings.score2;
      }
      game.stateB.turnCount = 0;
      game.stateB.fouls[0] = 0;
      game.stateB.fouls[1] = 0;
      game.stateB.pointTarget = (short) settings.pointTarget;
      game.stateB.targetBall = 0;
      game.stateB.currentPlayer = 0;
      game.stateB.shotCount = 0;
      game.stateB.foulType = 0;
    }

    // The point target is applied to restored matches too, not only to fresh ones.
    game.stateB.pointTarget = (short) settings.pointTarget;
    game.cuePower[0] = 6400;
    game.cuePower[1] = 6400;
    game.aimGuide = false;
    // newGame below runs with the aim guide taken from prefs[14].
    if (prefs[14] == 1) {
      game.aimGuide = true;
    }
    if (freshMatch) {
      game.newGame();
    }

    // Saves prefs before the room geometry loads.
    savePrefs();
    loadRoomModels(currentRoom);

    game.aimGuide = true;

    // Default physics factors, kept for type 3 and every type not listed; types 5 and 6 change all
    // three.
    game.rollFactor = 64;
    game.slideFactor = 512;
    game.railFactor = 9;
    switch (game.gameType) {
      case 3: {
        game.rollFactor = 64;
        game.slideFactor = 512;
        game.railFactor = 9;
        break;
      }
      case 5: {
        game.slideFactor = 64;
        game.rollFactor = 512;
        game.railFactor = 6;
        break;
      }
      default: {
        break;
      }
      case 6: {
        game.slideFactor = 1024;
        game.rollFactor = 32;
        game.railFactor = 10;
        break;
      }
    }

    scene.track = renderer;
    scene.world = game;

    // Fixed entries of the scene's key-code table; only entries 8 to 11 depend on the screen
    // orientation.
    scene.keyCodes[31] = 0;
    scene.keyCodes[30] = 13;
    scene.keyCodes[6] = 66;
    scene.keyCodes[5] = 0;
    scene.keyCodes[16] = 65;
    scene.keyCodes[33] = 3;
    scene.keyCodes[32] = 1;
    scene.keyCodes[35] = 9;
    scene.keyCodes[34] = 7;

    // Entry 9 keeps the same code in both orientations, and the other three direction entries are
    // rotated.
    if (renderer.orientation == 1) {
      scene.keyCodes[9] = 40;
      scene.keyCodes[10] = 39;
      scene.keyCodes[11] = 38;
      scene.keyCodes[8] = 37;
    } else {
      scene.keyCodes[9] = 40;
      scene.keyCodes[10] = 37;
      scene.keyCodes[11] = 39;
      scene.keyCodes[8] = 38;
    }
    if (screenWidth >= 208) {
      int tableHeight = screenWidth;
    }
    int viewW = screenWidth;
    int viewH = screenHeight;
    int scaleY;
    int scaleZ;

    // Near-portrait screens fix the horizontal scale and derive the vertical one from the aspect
    // ratio, and wider screens the reverse. On 480x800, scaleY = 308484 * 800 / 480 = 514140. The
    // product is computed in int, so it must stay below 2^31.
    if (screenWidth < screenHeight + 10) {
      scaleZ = 308484;
      scaleY = scaleZ * screenHeight / screenWidth;
    } else {
      scaleY = 250329;
      scaleZ = scaleY * screenWidth / screenHeight;
    }

    // 16.16 fixed-point projection; entries 11 and 15 are 1.0.
    renderer.projectionMatrix[0] = scaleY;
    renderer.projectionMatrix[1] = 0;
    renderer.projectionMatrix[2] = 0;
    renderer.projectionMatrix[3] = 0;
    renderer.projectionMatrix[4] = 0;
    renderer.projectionMatrix[5] = scaleZ;
    renderer.projectionMatrix[6] = 0;
    renderer.projectionMatrix[7] = 0;
    renderer.projectionMatrix[8] = 0;
    renderer.projectionMatrix[9] = 0;
    renderer.projectionMatrix[10] = 65975;
    renderer.projectionMatrix[11] = 65536;
    renderer.projectionMatrix[12] = 0;
    renderer.projectionMatrix[13] = 0;
    renderer.projectionMatrix[14] = -263900;
    renderer.projectionMatrix[15] = 65536;

    int viewWidth = renderer.viewWidth;
    int viewHeight = renderer.viewHeight;
    if (renderer.viewWidth < renderer.viewHeight) {
      int minSide = renderer.viewWidth;
      int maxSide = renderer.viewHeight;
    } else {
      int minSide = renderer.viewHeight;
      int maxSide = renderer.viewWidth;
    }

    // Half the viewport width times the horizontal scale; the rule engine gets the same value.
    viewScale = renderer.halfWidth * scaleY;
    game.viewScale = viewScale;

    // Near plane 2 and far plane 1000 at load time; setZoom later replaces the near plane and
    // chooses a far plane per room and view.
    renderer.setFrustum((float) screenWidth / (float) screenHeight, 2.0F, 1000.0F);

    // scene.setup gets mode 0 for a fresh match and mode 2 for a restored one.
    scene.attach(null, camera);
    scene.setup(sceneMode);
    scene.rackView.game = this;
    System.out.print("Load Room done: " + Runtime.getRuntime().freeMemory());
    System.out.println();
  }

  private void loadHudAssets() {
    // The font and icon sheet are created only once and reused by every later menu state, so the
    // icon clips set in startGame stay valid.
    if (font == null) {
      font =
          renderer.getFont("Arial28", "UI", "res.xmf");
    }
    if (ballIcons == null) {
      ballIcons = new SpriteBatch();
      TextureImage ballsTexture = renderer.getTexture("balls.tga", "ui", "res.xmf");
      ballIcons.init(renderer, ballsTexture);
    }

  }

  private void loadCareer() {
    DataReader careerStream;
    careerStream = new DataReader(null);
    // Mirrors saveCareer: the count, then per record 20 ints and a length-prefixed name read in
    // the default charset. A missing or empty file means no records.
    if (careerStream.open(dataPath + "/vpCareer.dat", 1) == 0) {
      careerCount = 0;
    } else if (careerStream.getSize() == 0) {
      careerCount = 0;
    } else {
      // The record count comes from the file. addCareerOpponent never lets it pass 255, and
      // careerRecords holds 256.
      this.careerCount = careerStream.readInt();
      for (int i = 0; i < careerCount; i++) {
        careerRecords[i] = new SaveData();

        SaveData record = careerRecords[i];
        record.balance = careerStream.readInt();
        record.gamesWon = careerStream.readInt();
        record.rating = careerStream.readInt();
        record.gamesLost = careerStream.readInt();
        record.gamesPlayed = careerStream.readInt();
        record.ballsPocketed = careerStream.readInt();
        record.gameType = careerStream.readInt();
        record.difficulty = careerStream.readInt();
        record.fouls = careerStream.readInt();
        record.breaks = careerStream.readInt();
        record.roomsUnlocked = careerStream.readInt();
        record.bestRun = careerStream.readInt();
        record.totalShots = careerStream.readInt();
        record.missedShots = careerStream.readInt();
        record.safeties = careerStream.readInt();
        record.scratches = careerStream.readInt();
        record.cueChoice = careerStream.readInt();
        record.tableChoice = careerStream.readInt();
        record.trophies = careerStream.readInt();
        record.playTime = careerStream.readInt();
        int nameLength = careerStream.readInt();
        byte nameBytes[] = new byte[nameLength];
        careerStream.readBytes(nameBytes, nameLength);
        record.name = new String(nameBytes, 0, nameLength);

      }
    }
    careerStream.close();
  }

  private void resetPrefs() {
    // prefs[0] is the version byte that startGame checks; indices 19 to 21 keep their current
    // values.
    prefs[0] = 5;
    // Sound on, since startGame tests prefs[1] > 0.
    prefs[1] = 5;
    // Any value other than 1 leaves camera assist off.
    prefs[2] = 3;
    prefs[3] = 0;
    prefs[4] = 0;
    // Variant 1, which initRoom maps to engine game type 2.
    prefs[5] = 1;
    prefs[6] = 3;
    // Default opponent index.
    prefs[7] = 2;
    prefs[8] = 0;
    prefs[9] = 0;
    // With the start count back at 0, startGame treats the next start as a first run and schedules
    // the performance test.
    prefs[10] = 0;
    // Default race length.
    prefs[11] = 3;

    // Default point target.
    prefs[12] = 25;

    // Player mode 1, a match against a listed opponent.
    prefs[13] = 1;
    prefs[14] = 0;
    prefs[15] = 1;
    // Room detail 2, the full room model.
    prefs[16] = 2;
    prefs[17] = 0;
    prefs[18] = 0;
    prefs[22] = 0;
    prefs[23] = 0;

    prefs[24] = -86;
    prefs[25] = 1;

    firstRun = true;
    for (int i = 26; i < 32; i++) {
      prefs[i] = 0;
    }

    // The defaults are written to Prefs.dat at once.
    savePrefs();
  }

  private void loadOpponents() {
    int name_length;

    DataReader compStream;
    int version;

    // Read from the bundled ui archive, not from the dataPath save folder.
    compStream = archive.loadEntry("vpCO.dat", "ui", "res.xmf");
    opponentCount = 0;
    if (compStream == null) {
      return;
    }

    // Only version 257 is read. On any other version, or a missing entry, opponentCount is 0.
    version = compStream.readInt();
    if (version != 257) {
      return;
    }
    opponentCount = compStream.readInt();

    // The array is sized by the count from the file, and the strings are decoded with the platform
    // default charset.
    opponents = new Opponent[opponentCount];
    // Each of the three length-prefixed strings must fit in 512 bytes.
    byte nameBuffer[] = new byte[512];

    for (int i = 0; i < opponentCount; i++) {
      opponents[i] = new Opponent();

      name_length = compStream.readInt();
      compStream.readBytes(nameBuffer, name_length);
      opponents[i].name = new String(nameBuffer, 0, name_length);

      name_length = compStream.readInt();
      compStream.readBytes(nameBuffer, name_length);
      opponents[i].nickname = new String(nameBuffer, 0, name_length);

      name_length = compStream.readInt();
      compStream.readBytes(nameBuffer, name_length);
      opponents[i].biography = new String(nameBuffer, 0, name_length);

      // Opponent 3's biography from the file is always replaced by this text.
      if (i == 3) {
        opponents[i].biography =
            new String("Albinario shows little emotion while playing, "
                + "whether he's winning or losing. Probably the best sport "
                + "in the Garage, he'll play anybody for cash and say 'thanks' "
                + "graciously as you hand him your money.");
      }

      opponents[i].venue = compStream.readInt();
      opponents[i].baseBet = compStream.readInt();

      opponents[i].safety = compStream.readInt();
      opponents[i].rating = compStream.readInt();
      opponents[i].skillLevel = compStream.readInt();
    }

    compStream.close();

  }

  private void unloadRoom() {
    // Releases everything that loadRoomModels and initRoom created. A room must be loaded when
    // this runs, because the fields are used without null checks; tick calls it only after a match
    // or the performance test.
    tableModel.release();
    tableBedModel.release();
    shadowTexture.release();
    envMapTexture.release();
    ghostBallTexture.release();
    glowTexture.release();
    for (int i = 0; i < 16; i++) {
      ballTextures[i].release();
    }
    for (int i = 0; i < 3; i++) {
      // This slot points at a ball texture already released in the loop above; it is cleared
      // before the model itself is released.
      ballModels[i].textures[0] = null;
      ballModels[i].release();
    }
    // Only one of roomBox and roomModel was built, depending on prefs[16] when the room loaded.
    if (this.roomBox != null) {
      this.roomBox.uploadAll();
    }
    if (roomModel != null) {
      roomModel.release();
    }

    Animation animation = this.overlay;
    // Cue stick texture slots are cleared only when release reports success.
    for (int i = 0; i < 4; i++) {
      if (animation.slots[i] != null) {
        if (animation.slots[i].tryRemove()) {
          animation.slots[i] = null;
        }
      }
    }

    // The scene is dropped here, so renderFrame and the play state must not run again until
    // initRoom builds a new one.
    scene.releaseButtons();
    scene = null;

    renderer.dumpTextures();
    System.out.println("Close Room - before gc "
        + Runtime.getRuntime().freeMemory());

    // reloadRoom tests camera for null, and the currentRoom value set below tells it that no room
    // remains.
    camera = null;
    ballState = null;
    System.gc();

    System.out.println("after GC " + Runtime.getRuntime().freeMemory());
    // -1 marks that no room is loaded; reloadRoom then does nothing.
    currentRoom = -1;
  }

  /**
   * Runs every dialog frame; the table is rendered behind the dialogs while a room is loaded.
   */
  private void updateDialogs() {
    // Menus use the mode 0 pairs; the play state switches to mode 1.
    setActivePlayer(0);
    needsRedraw = true;
    if (screens != null) {
      if (scene != null) {
        renderFrame();
      }
      // The event goes to the screens before they paint, and beginFrame runs first, as it does
      // before the HUD in renderFrame.
      screens.dispatch(currentEvent);

      renderer.beginFrame();

      screens.paintScreens();
    }
  }

  private void renderFrame() {
    // Draws one table frame in this order: room, table bed, shadows, lit balls with their
    // environment pass, aim lines, table, ghost ball, pocket glow and cue stick, then the 2D HUD
    // and any foul message. The camera dirty flags are consumed at the end.
    renderer.initState();
    renderer.multiplyMatrices();

    // updateCamera fills cueViewMatrix, which is copied into cueMatrix just below.
    game.prepareFrame();
    updateCamera();

    // The long 16.16 matrices are narrowed to int for the fixed-point glLoadMatrixx calls.
    for (int i = 0; i < 16; i++) {
      viewMatrix[i] = (int) camera.viewMatrix[i];
      projectionMatrix[i] = (int) renderer.projectionMatrix[i];
      cueMatrix[i] = (int) cueViewMatrix[i];
    }

    gl.glMatrixMode(GL10.GL_MODELVIEW);

    gl.glLoadMatrixx(viewMatrix, 0);

    // Must match what loadRoomModels built: values 0 and 1 need roomBox, and 2 needs roomModel. A
    // change to prefs[16] only takes effect after the room is loaded again. Value 0 also clears
    // the colour buffer after the box is drawn.
    switch (prefs[16]) {
      default: {
        break;
      }
      case 0: {
        if (!scene.inShot) {
          this.roomBox.drawIndex = 0;
        } else {
          this.roomBox.drawIndex = 5;
        }
        this.roomBox.draw();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        break;
      }
      case 1: {
        if (!scene.inShot) {
          this.roomBox.drawIndex = 0;
        } else {
          this.roomBox.drawIndex = 5;
        }
        this.roomBox.draw();
        break;
      }
      case 2: {
        // planesDirty follows camera.matrixDirty, which reloadRoom sets and the end of this method
        // clears.
        roomModel.planesDirty = camera.matrixDirty;

        double ptV[] = matrixDouble;
        long cameraMatrix[] = camera.viewMatrix;
        float ms[] = renderer.projectionFloats;

        // fixed-point view matrix times float projection
        for (int r = 0; r < 4; r++) {
          for (int c = 0; c < 4; c++) {
            // 0.5 / 32768 equals 1 / 65536, so each 16.16 entry becomes its real value before the
            // product.
            ptV[r * 4 + c] =
                (cameraMatrix[r * 4 + 0] * (0.5 / 32768.0) * ms[c + 4 * 0]
                    + cameraMatrix[r * 4 + 1] * (0.5 / 32768.0) * ms[c + 4 * 1]
                    + cameraMatrix[r * 4 + 2]
                        * (0.5 / 32768.0) * ms[c + 4 * 2] + cameraMatrix[r * 4 + 3]
                    * (0.5 / 32768.0) * ms[c + 4 * 3]);
          }
        }
        roomModel.draw(matrixDouble);
        break;
      }
    }

    this.tableBedModel.drawAll();

    // ball shadows
    renderer.bindTexture(shadowTexture);
    shadowVertices.position(0);
    shadowTexCoords.position(0);
    gl.glVertexPointer(3, GL10.GL_FIXED, 0, shadowVertices);
    gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, shadowTexCoords);

    // Shadows are drawn with the depth test off and alpha blending; each one is the six-vertex
    // quad placed by that ball's shadow matrix.
    gl.glDisable(GL10.GL_DEPTH_TEST);
    renderer.setColor(-1);
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    // Only balls listed in visibleBalls get shadows, ball passes and aim lines.
    for (int ballNum = 0; ballNum < game.visibleBallCount; ballNum++) {
      int ball = game.visibleBalls[ballNum];
      // Both per-ball matrices are refreshed only here; the ball pass below reuses them for the
      // same frame.
      game.getBallMatrices(ball, ballMatrices[ball], shadowMatrices[ball]);

      GlRenderer.multiplyMatrix(modelViewMatrix, shadowMatrices[ball], viewMatrix);
      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glLoadMatrixx(modelViewMatrix, 0);
      gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
    }

    if (scene.aimAidActive) {
      if (!scene.cueView.active && !scene.inShot) {
        if (this.scene.statusPanel.done) {
          // The ghost ball copies the cue ball's shadow matrix and moves only its x and z
          // translation. The ball pass below draws with ghostMatrix, so this copy must run first
          // in the same frame under the same condition.
          System.arraycopy(shadowMatrices[0], 0, ghostMatrix, 0, 16);
          ghostMatrix[12] = scene.statusPanel.posX;
          ghostMatrix[14] = scene.statusPanel.posZ;
          GlRenderer.multiplyMatrix(modelViewMatrix, ghostMatrix, viewMatrix);
          gl.glMatrixMode(GL10.GL_MODELVIEW);
          gl.glLoadMatrixx(modelViewMatrix, 0);
          gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
        }
      }
    }

    gl.glEnable(GL10.GL_DEPTH_TEST);
    gl.glDisable(GL10.GL_BLEND);

    game.shadowsDrawn = true;

    // A w of 0 makes LIGHT0 directional, coming from +y; these small arrays are allocated anew
    // every frame.
    float pos[] = { 0.0F, 1000.0F, 0.0F, 0.0F };

    float ambColor[] = { 0.76F, 0.76F, 0.76F, 1.0F };

    float specular[] = { 1.0F, 1.0F, 1.0F, 1.0F };

    renderer.gl10
        .glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION,
            pos, 0);
    renderer.gl10.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT,
        ambColor, 0);
    renderer.gl10.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE,
        specular, 0);
    // The texture colour is multiplied by the lit colour.
    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
        GL10.GL_MODULATE);

    // balls: lit model by distance, then additive environment map
    for (int i = 0; i < game.visibleBallCount; i++) {
      int ball = game.visibleBalls[i];
      int modelTouse = 2;

      // Level of detail by depth: more than 4000000 uses model 0, more than 2500000 model 1, and
      // anything nearer model 2.
      int distance = game.ballDepth[ball];

      if (distance > 4000000) {
        modelTouse = 0;
      } else if (distance > 2500000) {
        modelTouse = 1;
      }

      GlRenderer.multiplyMatrix(modelViewMatrix, ballMatrices[ball], viewMatrix);
      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glLoadMatrixx(modelViewMatrix, 0);
      // The three ball meshes are shared by all balls, so each ball's texture is set into the mesh
      // just before drawing.
      ballModels[modelTouse].textures[0] = ballTextures[ball];

      gl.glEnable(GL10.GL_LIGHTING);
      ballModels[modelTouse].drawAll();
      gl.glDisable(GL10.GL_LIGHTING);
      gl.glDisable(GL10.GL_DEPTH_TEST);
      gl.glEnable(GL10.GL_BLEND);

      // Second pass over the same ball: an additive (ONE, ONE) environment map drawn with the
      // shadow matrix on model 2, with depth test off. Model 2 must therefore always be loaded,
      // whichever level was drawn above.
      GlRenderer.multiplyMatrix(modelViewMatrix, shadowMatrices[ball], viewMatrix);
      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glLoadMatrixx(modelViewMatrix, 0);
      gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);

      ballModels[2].textures[0] = envMapTexture;

      ballModels[2].drawAllTextured();

      gl.glDisable(GL10.GL_BLEND);
      gl.glEnable(GL10.GL_DEPTH_TEST);
    }

    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadMatrixx(viewMatrix, 0);

    // Aim lines are untextured and coloured per vertex, one line strip of counts[ball] points per
    // visible ball. Texturing and texture coordinates are restored for the table drawn next.
    if (scene.aimAidActive) {
      if (!scene.cueView.active && !scene.inShot) {
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);

        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        for (int i = 0; i < game.visibleBallCount; i++) {
          int ball = game.visibleBalls[i];
          StatusPanel circle = scene.statusPanel;
          circle.uploadBall(ball);
          gl.glVertexPointer(3, GL10.GL_FIXED, 0,
              circle.positionBuffer);
          gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0,
              circle.colorBuffer);
          gl.glDrawArrays(GL10.GL_LINE_STRIP, 0,
              circle.counts[ball]);
        }

        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
      }
    }

    // The table is drawn with alpha blending on.
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glEnable(GL10.GL_BLEND);
    gl.glLoadMatrixx(viewMatrix, 0);

    tableModel.drawAll();

    if (scene.aimAidActive) {
      if (!scene.cueView.active && !scene.inShot) {
        if (this.scene.statusPanel.done) {
          GlRenderer.multiplyMatrix(modelViewMatrix, ghostMatrix, viewMatrix);
          gl.glMatrixMode(GL10.GL_MODELVIEW);
          gl.glLoadMatrixx(modelViewMatrix, 0);
          // The ghost ball reuses the lowest-detail mesh with the ghost texture and the
          // ghostMatrix prepared in the shadow pass.
          ballModels[2].textures[0] = ghostBallTexture;
          ballModels[2].drawAll();
        }
      }
    }

    // Pocket glow shows only while call-shot is on and no shot is moving, on the home player's
    // turn or whenever the engine is not in computer-opponent mode 2.
    if ((scene.callShotEnabled) && !scene.inShot) {
      if (((game.stateB.currentPlayer == scene.homeTeam) || (game.playerMode != 2))) {
        gl.glLoadMatrixx(viewMatrix, 0);

        {
          gl.glEnable(GL10.GL_BLEND);
          gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
          // highlight the chosen pocket
          if (scene.skillLevel == 5) {
            // Room 5's table mesh uses 27-element chunks in part 0 for pockets 0 to 3, where other
            // rooms use 39; pockets 4 and 5 use 33-element chunks of part 1 in both layouts. The
            // chunks run in the order pocket 0, 2, 3, 1, so pocket 1 starts at 81 here. An index
            // outside 0..5 draws a zero-length chunk.
            int pocketIndex = scene.pocketPicker.nearest;
            int resID = 0;
            int offset = 0;
            int count = 0;

            switch (pocketIndex) {
              case 0: {
                resID = 0;
                offset = 0;
                count = 27;
                break;
              }
              case 1: {
                resID = 0;
                offset = 27 * 3;
                count = 27;
                break;
              }
              case 2: {
                resID = 0;
                offset = 27;
                count = 27;
                break;
              }
              case 3: {
                resID = 0;
                offset = 27 * 2;
                count = 27;
                break;
              }
              case 4: {
                resID = 1;
                offset = 0;
                count = 33;
                break;
              }
              case 5: {
                resID = 1;
                offset = 33;
                count = 33;
                break;
              }
            }
            this.tableModel.drawChunk(resID, offset, count,
                glowTexture);
          } else {
            int pocketindex = scene.pocketPicker.nearest;
            int resID = 0;
            int offset = 0;
            int count = 0;

            switch (pocketindex) {
              case 0: {
                resID = 0;
                offset = 0;
                count = 39;
                break;
              }
              case 1: {
                resID = 0;
                offset = 39 * 3;
                count = 39;
                break;
              }
              case 2: {
                resID = 0;
                offset = 39;
                count = 39;
                break;
              }
              case 3: {
                resID = 0;
                offset = 39 * 2;
                count = 39;
                break;
              }
              case 4: {
                resID = 1;
                offset = 0;
                count = 33;
                break;
              }
              case 5: {
                resID = 1;
                offset = 33;
                count = 33;
                break;
              }
            }
            this.tableModel.drawChunk(resID, offset, count,
                glowTexture);
          }
        }
      }
    }
    // The cue stick uses the cue view from updateCamera, which already follows the cue ball.
    GlRenderer.multiplyMatrix(modelViewMatrix, cueMatrix,
        viewMatrix);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadMatrixx(modelViewMatrix, 0);
    // The cue model-view is published to the renderer before the cue stick renders.
    System.arraycopy(modelViewMatrix, 0, this.renderer.modelViewFixed,
        0, 16);

    if (game.cueVisible) {
      overlay.render();
    }
    renderer.beginFrame();

    // A pending foul forces the HUD fully opaque before it fades.
    if (game.foulPending) {
      scene.fadeAlpha = 255;
    }

    // State 17, the performance test, draws only the 3D table and its own text.
    if (gameState != 17) {
      scene.updateFade();
      if (!scene.inShot) {
        game.updateView();

        // fadeAlpha drives two alphas: twice it, capped at 180, for text and border, and itself,
        // capped at 120, for the fill. At fadeAlpha 255 these are 180 and 120. At 0 the HUD is
        // skipped entirely.
        int shotAvailable = scene.fadeAlpha * 2;
        int grabState = scene.fadeAlpha;

        if (shotAvailable > 100 + 80) {
          shotAvailable = 100 + 80;
        }

        if (grabState > 100 + 20) {
          grabState = 100 + 20;
        }

        if (grabState != 0) {
          hudAlpha = shotAvailable;

          // Only the alpha byte changes; the colour keeps its original RGB bits.
          borderColor &= 0x00ffffff;
          borderColor = (shotAvailable << 24) | borderColor;
          fillColor &= 0x00ffffff;
          // The fill colour is rebuilt from the alpha alone, so it is black.
          fillColor = grabState << 24;
          // the bar moves to the bottom when the opponent shoots from the near side
          if (game.playerMode == 2 && game.stateB.currentPlayer > 0) {
            hudRect.left = 0;
            hudRect.top = 0;
            hudRect.right = screenWidth;
            hudRect.bottom = hudRect.top + (hudHeight + 4);

            // The bar moves to the bottom when the cue ball's z is positive with the camera
            // unflipped, or not positive with the camera flipped.
            game.getSpritePosition(0, cueBallPos);
            if (cueBallPos[2] > 0) {
              if (camera.flipped == 0) {
                hudRect.left = 0;
                hudRect.top = screenHeight - (hudHeight + 4);
                hudRect.right = screenWidth;
                hudRect.bottom = hudRect.top + (hudHeight + 4);
              }
            } else {
              if (camera.flipped != 0) {
                hudRect.left = 0;
                hudRect.top = screenHeight - (hudHeight + 4);
                hudRect.right = screenWidth;
                hudRect.bottom = hudRect.top + (hudHeight + 4);
              }
            }
          } else {
            hudRect.left = 0;
            hudRect.top = 0;
            hudRect.right = screenWidth;
            hudRect.bottom = hudRect.top + (hudHeight + 4);
          }

          // The same 24 or 12 pixel cell size that startGame used to split the icon sheet.
          int width = 24;
          if (renderer.fontScale < 0.7F) {
            width = 12;
          }
          int hudTop = hudRect.top;

          renderer.fillRect(hudRect, fillColor);

          drawFrame(hudRect, borderColor);
          hudTop = hudRect.top;

          // Player 0's icon sits near the top of the bar and player 1's near its bottom.
          iconTopY = width / 6 + hudTop;
          iconBottomY = hudRect.bottom - iconSize - width / 6;

          int offx = nameX;
          int offy = hudTop + hudTextY;

          ballIcons.alpha = hudAlpha;

          // Against an opponent, game types 3 to 6 show the next ball's icon on the current
          // player's row.
          if ((game.playerMode != 0)
              && ((game.gameType == 3) || (game.gameType == 4) || (game.gameType == 5) || (game.gameType == 6))) {
            // Finds the first ball from 1 to 15 for which getCueBallSunk does not return 16 and
            // shows that ball's icon. If all of them return 16, no icon is drawn.
            boolean done = false;
            int i = 1;
            while (!done) {
              int f = game.getSpriteFlag(i);
              if (f == 16) {
                if (i == 15) {
                  done = true;
                }
                i++;
              } else {
                done = true;
                if (i < 16) {
                  if (game.stateB.currentPlayer != 0) {
                    ballIcons.drawSprite(i, iconX, iconBottomY, iconSize, iconSize);
                  } else {
                    ballIcons.drawSprite(i, iconX, iconTopY, iconSize, iconSize);
                  }
                }
              }
            }
          } else {
            if ((game.playerMode != 0) && (game.gameType == 2)) {
              game.buildMatchMask();
              // In the two-colour game the icon shows whether the current player owns the targeted
              // group (2) or not (10); hasMatch overrides both with 8.
              if (game.gameType == 2 && game.stateB.targetBall != 0) {
                int f = 0;
                if (game.stateB.currentPlayer + 1 == game.stateB.targetBall) {
                  f = 2;
                } else {
                  f = 10;
                }
                if (game.hasMatch()) {
                  f = 8;
                }
                if (game.stateB.currentPlayer != 0) {
                  ballIcons.drawSprite(f, iconX, iconBottomY, iconSize, iconSize);
                } else {
                  ballIcons.drawSprite(f, iconX, iconTopY, iconSize, iconSize);
                }
              }
            }
          }

          if ((game.turnState == 13)
              && ((game.thinkStep > 0) || (game.thinkTotal > 0) || (opponentShooting))) {
            if (opponentShooting) {
              GlRenderer.drawText(font, statusX, hudTextY + hudTop,
                  "Opponent", borderColor);
              GlRenderer.drawText(font, statusX, hudTextY + hudTop
                      + lineHeight, "Shooting",
                  borderColor);
            } else {
              GlRenderer.drawText(font, statusX, hudTextY + hudTop,
                  "Thinking", borderColor);
            }

            // The [step/total] counter appears only when both values are between 1 and 99.
            if ((game.thinkStep > 0) && (game.thinkTotal > 0) && (game.thinkStep < 100)
                && (game.thinkTotal < 100)) {
              GlRenderer.drawText(font, statusX, lineHeight
                  + hudTop, "["
                      + game.thinkStep + "/" + game.thinkTotal + "]",
                  borderColor);
            }
          }
          // The zoom and pan hints are hidden while the engine is in mode 2 and a player above 0
          // is up.
          if ((game.playerMode != 2) || (game.stateB.currentPlayer <= 0)) {
            if (viewMode == 4) {
              GlRenderer.drawText(font, scoreX + lineHeight * 4, hudTextY, "Touch To Zoom",
                  borderColor);
              GlRenderer.drawText(font, scoreX + lineHeight * 4, lineHeight, "Drag To Pan",
                  borderColor);
            }
          }

          // The current player's name and score use highlightColor; the other line keeps the faded
          // border colour.
          int modulateColor1 = borderColor;
          int modulateColor2 = borderColor;
          if (game.stateB.currentPlayer != 0) {
            modulateColor2 = highlightColor;
          } else {
            modulateColor1 = highlightColor;
          }

          GlRenderer.drawText(font, offx, offy, playerName1, modulateColor1);
          offy = lineHeight + hudTop;
          if (game.playerMode != 0) {
            GlRenderer
                .drawText(font, offx, offy, playerName2, modulateColor2);
          }

          offx = scoreX;
          offy = hudTextY + hudTop;

          // Score layout by game type: type 1 shows points against the target, type 4 shows
          // points, games won and the race length, and the rest show games won against the race
          // length.
          if (game.gameType == 1) {
            // For example, 12 points against a target of 25 reads "12  -  25".
            GlRenderer.drawText(font, offx, offy, game.stateB.points[0] + "  -  "
                + game.stateB.pointTarget, modulateColor1);

            if (game.playerMode != 0) {
              offy = lineHeight + hudTop;
              GlRenderer.drawText(font, offx, offy,
                  game.stateB.points[1] + "  -  "
                      + game.stateB.pointTarget,
                  modulateColor2);
            }
          } else if (game.gameType == 4) {
            GlRenderer.drawText(font, offx, offy,
                game.stateB.points[0] + "  -  "
                    + game.stateB.gamesWon[0] + "  -  "
                    + game.stateB.raceLength,
                modulateColor1);

            if (game.playerMode != 0) {
              offy = lineHeight + hudTop;
              GlRenderer.drawText(font, offx, offy,
                  game.stateB.points[1] + "  -  "
                      + game.stateB.gamesWon[1] + " - "
                      + game.stateB.raceLength,
                  modulateColor2);
            }
          } else {
            GlRenderer.drawText(font, offx, offy,
                game.stateB.gamesWon[0] + " - "
                    + game.stateB.raceLength,
                modulateColor1);

            if (game.playerMode != 0) {
              offy = lineHeight + hudTop;
              GlRenderer.drawText(font, offx, offy,
                  game.stateB.gamesWon[1] + " - "
                      + game.stateB.raceLength,
                  modulateColor2);
            }
          }
        }

        // The scene paints its own layer only while turnPhase differs from nextPhase.
        if (scene.turnPhase != scene.nextPhase) {
          scene.paint();
        }
      }
    }

    if (game.foulPending) {
      String message;

      // A pocketed cue ball always reports a scratch. Otherwise foulType picks the message, and
      // unlisted types also read as a scratch.
      if (!game.cueBallPocketed) {
        switch (game.stateB.foulType) {
          default: {
            message = foulScratch;
            break;
          }
          case 7: {
            message = foulLowestNotFirst;
            break;
          }
          case 8: {
            message = foulRailNotHit;
            break;
          }
          case 9: {
            message = foulThreeRailsNotHit;
            break;
          }
          case 10: {
            message = foulOwnNotFirst;
            break;
          }
          case 11: {
            message = foul8BallNotFirst;
            break;
          }
          case 12: {
            message = foulBallNotHit;
            break;
          }
          case 14: {
            message = strokeThroughCue;
            break;
          }
        }
      } else {
        message = foulScratch;
      }

      // Uses the same box layout as drawCenteredText, with the faded fill and border, but the text
      // itself is always opaque white.
      int sizeTxt = GlRenderer.measureWidth(font, message);
      int lenTxt = sizeTxt & 0xffff;
      int heightTxt = (sizeTxt >> 16) & 0xffff;

      int x = screenWidth / 2 - lenTxt / 2;
      int y = screenHeight / 2 - heightTxt / 2;

      messageRect.left = x - lineHeight / 2;
      messageRect.right = lenTxt + x + lineHeight;
      messageRect.top = y - lineHeight / 4;
      messageRect.bottom = heightTxt + y + lineHeight / 4;

      renderer.fillRect(messageRect, fillColor);
      drawFrame(messageRect, borderColor);
      GlRenderer.drawText(font, x, y, message, 0xffffffff);
    }

    // Camera change flags last for one rendered frame only.
    camera.matrixDirty = false;
    camera.viewDirty = false;

  }

  public final void endGame() {
    // Shuts the session down: a match in progress is saved, then the audio thread is stopped and
    // renderer, timer and scene are dropped. With timer null, queueInputEvent ignores any later
    // input.
    System.out.println("Game Over 1");

    // prefs[21] records that a live match was saved. It reaches the file only through the
    // savePrefs done by suspendCareer or saveQuickPlay.
    prefs[21] = 0;

    if (scene != null) {
      // The running shot is aborted before the match state is written.
      game.abortShot();
      prefs[21] = 1;
      if (inCareer) {
        suspendCareer();
      } else {
        saveQuickPlay();
      }
      scene.releaseButtons();
    }
    System.out.println("Game Over 2");
    scene = null;
    timer = null;
    System.out.println("Game Over 3");
    if (audio != null) {
      audio.stop();
    }
    System.out.println("Game Over 4");
    audio = null;

    renderer = null;

    System.out.println("Game Over 5");
  }

  public final void setZoom(float nearZ) {
    // Rooms 3 and 5 use a far plane of 1500 except in view mode 4; every other case uses 600.
    if ((currentRoom == 3) || (currentRoom == 5)) {
      if (viewMode == 4) {
        renderer.setFrustum(
            (float) screenWidth / (float) screenHeight, nearZ, 600.0F);
      } else {
        renderer.setFrustum(
            (float) screenWidth / (float) screenHeight, nearZ, 1500.0F);
      }
    } else {
      renderer
          .setFrustum((float) screenWidth / (float) screenHeight, nearZ, 600.0F);
    }
  }

  /**
   * Stores the action and switches the tick state to 11.
   */
  public final void setPendingAction(int action) {
    pendingState = action;
    gameState = 11;
  }

  /**
   * Called from the input side; the lock pairs with the dequeue in tick.
   */
  public final void queueInputEvent(int keyCode, int repeatCount, int metaState) {
    // A touch before startGame (no timer yet) is dropped.
    if (timer == null) {
      return;
    }
    synchronized (this) {
      // a release drops a still queued press
      if ((keyCode == 514) && (eventCount > 0)) {
        // The ring wraps at 512 ints, so it holds 128 four-int events, and only the first quarter
        // of eventQueue is used. The write index steps back one slot, wrapping to 508 when it is
        // at 0, to find the newest queued event.
        int p = eventWrite - 4;
        if (p < 0) {
          p = 512 - 4;
        }
        if (eventQueue[p + 0] == 512) {
          eventWrite = p;
          eventCount--;
        }
      }
      // While more than two events are waiting, further 512 events are dropped rather than queued.
      if ((keyCode == 512) && (eventCount > 2)) {
        return;
      }
      eventQueue[eventWrite + 0] = keyCode;
      eventQueue[eventWrite + 1] = repeatCount;
      eventQueue[eventWrite + 2] = metaState;
      // The fourth slot stamps the event with the stopwatch time; timer is created in startGame.
      eventQueue[eventWrite + 3] = timer.elapsed();
      eventWrite += 4;
      // The wrap limit must stay in step with the one used by the reader in tick, or the reader
      // and writer lose alignment.
      if (eventWrite >= 512) {
        eventWrite = 0;
      }
      eventCount++;
    }
  }

  public final void addCareerOpponent(String name, int difficulty, int appearance, int balance) {
    // 255 of the 256 slots can be filled. The record gets defaults, then the name, difficulty,
    // appearance and balance passed in, and the file is rewritten at once.
    if (careerCount < 255) {
      careerRecords[careerCount] = new SaveData();

      SaveData careerRecord = careerRecords[careerCount];
      careerRecord.balance = 50;
      careerRecord.gamesWon = 0;
      careerRecord.rating = 1100;
      careerRecord.gamesLost = 0;
      careerRecord.gamesPlayed = 0;
      careerRecord.ballsPocketed = 0;
      careerRecord.gameType = 0;
      careerRecord.difficulty = 0;
      careerRecord.fouls = 0;
      careerRecord.breaks = 0;
      careerRecord.roomsUnlocked = 0;
      careerRecord.bestRun = 0;
      careerRecord.totalShots = 0;
      careerRecord.missedShots = 0;
      careerRecord.safeties = 0;
      careerRecord.scratches = 0;
      careerRecord.cueChoice = 0;
      careerRecord.tableChoice = 0;
      careerRecord.trophies = 0;
      careerRecord.playTime = 0;

      careerRecord.name = new String("");
      careerRecord.settings = new Stats();

      careerRecords[careerCount].name = new String(name);
      careerRecords[careerCount].difficulty = difficulty;
      // The appearance argument is kept in the record's gameType field.
      careerRecords[careerCount].gameType = appearance;
      careerRecords[careerCount].balance = balance;

      careerCount++;
      saveCareer();
    }
  }

  public final void setGl(GL10 g1) {
    gl = g1;

    // gl11 is set only when the context supports GL11; gl10 is always set.
    if (gl instanceof GL11) {
      renderer.gl11 = (GL11) gl;
    }

    renderer.gl10 = gl;
  }

  public final void startGame(GL10 g1, int width, int height) {
    firstFrame = false;
    this.gl = g1;

    System.out.println("vpMain Start " + Runtime.getRuntime().freeMemory());
    System.out.print(width + " " + height);
    System.out.println();

    spareIndex = 0;
    spareCounter = 0;

    // Seed values for the pairs that setActivePlayer copies into playerScores and playerScoresOld.
    playerLimitsOld[0] = 33;
    playerLimitsOld[1] = 33;

    playerLimits[0] = 120;
    playerLimits[1] = 5250;

    playerTimes[0] = 400;
    playerTimes[1] = 250;

    playerTimesOld[0] = 400;
    playerTimesOld[1] = 2000;

    spareOffsetY = 0;
    spareOffsetX = 0;

    this.screenWidth = width;
    this.screenHeight = height;

    renderer = new GlRenderer();

    renderer.gl10 = this.gl;

    renderer.loader = archive;
    // fontScale is the smaller of width/1024 and height/768. An 800x480 screen gives min(0.78,
    // 0.625) = 0.625. Below 0.7 the HUD uses 12-pixel icon cells instead of 24.
    float depth = this.screenWidth / 1024.0F;
    float heightTxt = this.screenHeight / 768.0F;

    renderer.fontScale = depth;
    if (heightTxt < depth) {
      renderer.fontScale = heightTxt;
    }
    renderer.resize(this.screenWidth, this.screenHeight);
    if (this.screenWidth < this.screenHeight + 10) {
      backgroundColor = 5916164;
    } else {
      backgroundColor = 5756164;
    }
    backgroundColor = 4072284;

    // The font must exist before the layout below, which sizes the HUD from font.bitmapWidth.
    loadHudAssets();

    int cellWidth = 24;
    int cellHeight = 24;

    if (renderer.fontScale < 0.7F) {
      cellWidth = 12;
      cellHeight = 12;
    }

    // Splits the ball icon sheet into a 4x4 grid of cells; sprite index y * 4 + x addresses the
    // cells row by row.
    for (int y = 0; y < 4; y++) {
      for (int x = 0; x < 4; x++) {
        // With 24-pixel cells, sprite 6 is the cell at x 48..72 and y 24..48.
        textRect.left = x * cellWidth;
        textRect.right = textRect.left + cellWidth;
        textRect.top = y * cellHeight;
        textRect.bottom = textRect.top + cellHeight;
        ballIcons.setClip(y * 4 + x, textRect);
      }
    }

    bottomRect.left = 0;
    // The bottom strip is three font widths plus 6 pixels high.
    bottomRect.top = this.screenHeight - (font.bitmapWidth * 3 + 6);
    bottomRect.right = this.screenWidth;
    bottomRect.bottom = this.screenHeight;

    fullRect.left = 0;
    fullRect.right = this.screenWidth;
    fullRect.top = 0;
    fullRect.bottom = this.screenHeight;

    sideRect.left = 0;
    sideRect.right = this.screenWidth;
    sideRect.top = hudRect.bottom;
    sideRect.bottom = this.screenHeight - (font.bitmapWidth * 3 + 6);

    iconX = cellWidth / 6;
    iconTopY = cellWidth / 6;
    iconBottomY = iconTopY + font.bitmapWidth - 2;
    // With a bitmapWidth of 20, this gives iconSize 30, nameX 30 + 2 + 7 = 39, hudHeight 50,
    // lineHeight 30 and hudTextY 5.
    iconSize = (int) (font.bitmapWidth * 1.5F);
    nameX = iconSize + 2 + iconSize / 4;

    hudHeight = (int) (font.bitmapWidth * 2.5F);

    hudRect.left = 0;
    hudRect.top = 0;
    hudRect.right = this.screenWidth;
    hudRect.bottom = hudHeight + 4;

    lineHeight = hudHeight - font.bitmapWidth;

    // On an 800-pixel width, scores start at x 320 and the status column at x 600.
    scoreX = this.screenWidth / 2 - this.screenWidth / 10;
    statusX = this.screenWidth - this.screenWidth / 4;
    hudTextY = lineHeight / 6;
    spaceA = 0;
    spaceB = lineHeight * 2;
    spaceC = lineHeight * 3;

    if (prefs[17] == 0) {
      fastMode = false;
    } else {
      fastMode = true;
    }
    fastMode = false;

    viewMode = 0;

    // From here on queueInputEvent accepts events, since it drops everything while timer is null.
    timer = new Stopwatch();
    audio = new AudioMixer(timer);
    audio.audioManager = audioManager;

    DataReader defaultEffectSampleData;

    // Sample slots: 1 cue, 2 rail, 3 pocket, 4 rack, 0 ball. The stream is rewound after each load
    // and closed afterwards.
    defaultEffectSampleData =
        archive.loadEntry("CueMed.wav", "ui", "res.xmf");
    for (int i = 0; i <= 0; i++) {
      audio.loadWav(1, defaultEffectSampleData);
      defaultEffectSampleData.seek(0, 1);
    }
    defaultEffectSampleData.close();

    defaultEffectSampleData =
        archive.loadEntry("RailMed.wav", "ui", "res.xmf");
    for (int i = 0; i <= 0; i++) {
      audio.loadWav(2, defaultEffectSampleData);
      defaultEffectSampleData.seek(0, 1);
    }
    defaultEffectSampleData.close();

    defaultEffectSampleData =
        archive.loadEntry("PocketMed.wav", "ui", "res.xmf");
    for (int i = 0; i <= 0; i++) {
      audio.loadWav(3, defaultEffectSampleData);
      defaultEffectSampleData.seek(0, 1);
    }
    defaultEffectSampleData.close();

    defaultEffectSampleData =
        archive.loadEntry("RackMed.wav", "ui", "res.xmf");
    for (int i = 0; i <= 0; i++) {
      audio.loadWav(4, defaultEffectSampleData);
      defaultEffectSampleData.seek(0, 1);
    }
    defaultEffectSampleData.close();

    defaultEffectSampleData =
        archive.loadEntry("BallMed.wav", "ui", "res.xmf");
    for (int i = 0; i <= 0; i++) {
      audio.loadWav(0, defaultEffectSampleData);
      defaultEffectSampleData.seek(0, 1);
    }
    defaultEffectSampleData.close();

    // The mixer runs on its own thread from here on; endGame stops it through audio.stop().
    new Thread(audio).start();

    for (int i = 0; i < 16; i++) {
      scaleMatrix[i] = 0;
    }

    // 16.16 fixed point: a diagonal of 131072 scales by 2.0, and w stays 1.0 (65536).
    scaleMatrix[0] = 131072;
    scaleMatrix[5] = 131072;
    scaleMatrix[10] = 131072;
    scaleMatrix[15] = 65536;

    // Opponents come from the bundled archive and do not depend on prefs.
    loadOpponents();
    DataReader inputStream = new DataReader(null);
    boolean prefsread;

    inputStream.open(dataPath + "/Prefs.dat", 1);
    if (inputStream.getSize() == 0) {
      System.out.println("***************couldn't open prefs*************");
      prefsread = false;
    } else {
      // Prefs are exactly 32 bytes. A short read, or a first byte other than 5, resets all of them
      // to defaults.
      int r = inputStream.readBytes(prefs, 32);
      if (r != 32) {
        System.out.println("***************prefs not 32************* " + r);
        prefsread = false;
      } else {
        prefsread = true;
      }

      if (prefs[0] != 5) {
        System.out.println("***************wrong version ************* "
            + prefs[0]);
        prefsread = false;
      }
    }
    inputStream.close();

    if (!prefsread) {
      resetPrefs();
    }
    // prefs[24] is forced to this value on every start, whatever was read from the file.
    prefs[24] = -86;

    loadCareer();
    // Runs after loadCareer, so careerCount holds the number of careers read from the file.
    if (prefs[8] >= 0) {
      if (prefs[8] < careerCount) {
        careerRoomIndex = prefs[8];
      }
    }

    firstRun = false;
    // prefs[10] counts past starts; it is 0 only until the first start has saved it.
    if (prefs[10] == 0) {
      firstRun = true;
      prefs[10]++;
    }

    // Persists the start count and any reset defaults.
    savePrefs();
    soundOn = false;
    if (prefs[1] > 0) {
      soundOn = true;
    }

    if (prefs[2] == 1) {
      cameraAssist = true;
    } else {
      cameraAssist = false;
    }

    nextStateTime = currentTime;
    setActivePlayer(0);

    System.out.println("vpMain End " + Runtime.getRuntime().freeMemory());

    // quad used for the ball shadows
    int coorDataA[] = new int[] {90112, -61440, 90112, 90112, -61440, -90112, -90112, -61440, -90112,
        -90112, -61440, 90112, 90112, -61440, 90112, -90112, -61440, -90112};
    // The six vertices above form two triangles of a square 2 × 90112 wide in x and z at height
    // -61440. These texture coordinates map it corner to corner, with 65536 being 1.0.
    int texDataA[] = new int[] {65536, 65536, 65536, 0, 0, 0, 0, 65536, 65536, 65536, 0, 0};

    // 72 bytes hold the 18 vertex ints and 48 bytes the 12 texture ints; GL reads them in native
    // byte order.
    ByteBuffer buffer = ByteBuffer.allocateDirect(72);
    ByteBuffer buffer1 = ByteBuffer.allocateDirect(48);
    buffer.order(ByteOrder.nativeOrder());
    buffer1.order(ByteOrder.nativeOrder());
    shadowVertices = buffer.asIntBuffer();
    shadowTexCoords = buffer1.asIntBuffer();
    shadowVertices.put(coorDataA, 0, 18);
    shadowTexCoords.put(texDataA, 0, 12);

    // One model matrix and one shadow matrix per ball, 16 balls, filled each frame by
    // getBallMatrices.
    ballMatrices = new int[16][16];
    shadowMatrices = new int[16][16];

    // The engine is created last, once the audio mixer and timer that it is given exist.
    game = new BlockCoder();
    game.main = this;
    game.audio = audio;
    game.active = true;
    game.timer = timer;
    System.gc();

    gameMode = 0;
    startMode = 0;
    // Start-up order: the first run runs the performance test (state 15), prefs[23] == 1 shows the
    // movie error (14), prefs[21] == 0 opens the main menu (4), and otherwise a saved quick play
    // (prefs[19]) or a suspended career (prefs[20]) is resumed.
    if (firstRun) {
      gameState = 15;
    } else if (prefs[23] == 1) {
      gameState = 14;
    } else if (prefs[21] == 0) {
      gameState = 4;
    } else {
      // The resume flags are cleared and saved here, before the room load in states 5 and 10, so a
      // resume that fails during loading is not attempted again on the next start. If neither save
      // flag is set, state keeps its current value.
      prefs[21] = 0;
      if (prefs[19] == 1) {
        // loadQuickPlay fills settings and the engine state from vpQPSave.dat. State 5 then shows
        // the loading text, and state 10 loads the saved room with gameMode 2.
        loadQuickPlay();
        game.applySettings();
        startMode = 2;
        gameMode = 2;
        gameState = 5;
        resumeFlag = 1;
        prefs[19] = 0;
      } else if (prefs[20] == 1) {
        // resumeCareer also restores the career name, the wager and the room unlock flag.
        resumeCareer();
        game.applySettings();
        startMode = 3;
        gameMode = 3;
        gameState = 5;
        resumeFlag = 1;
        inCareer = true;
        prefs[20] = 0;
      }
      savePrefs();
    }
  }

  public final int computeSpot(int aimRange, int a, int b) {

    // aimX, two thirds of aimRange, bounds the offset in both directions.
    int aimX = aimRange * 2 / 3;
    int order = b - a;

    // With maxAimDelta 550, a delta of 900 is treated as 550 and a delta of -700 as -550.
    if (order > maxAimDelta) {
      order = maxAimDelta;
    }

    if (order < -maxAimDelta) {
      order = -maxAimDelta;
    }

    // Maps the clamped delta onto -aimX..aimX in 4.12 fixed point, and the +2048 rounds half up.
    // With aimRange 300 (aimX 200) and a delta of 275: (275 << 12) / 550 = 2048, times 200 is
    // 409600, and (409600 + 2048) >> 12 = 100. The shift stays in int range because |order| is at
    // most maxAimDelta.
    int orderAbs = ((order << 12) / maxAimDelta * aimX + 2048) >> 12;
    // Easier career difficulties bias the offset toward the positive side before the final clamp.
    // Difficulty 0 adds aimRange / 2, so the example above becomes 250 and is then clamped to 200.
    // Difficulty 3 gets no bias here and is zeroed further down.
    if (inCareer) {
      switch (careerRecords[careerRoomIndex].difficulty) {
        case 0: {
          orderAbs += aimRange / 2;
          break;
        }
        case 1: {
          orderAbs += aimX / 2;
          break;
        }
        case 2: {
          orderAbs += aimX / 3;
          break;
        }
      }
    }

    if (orderAbs > aimX) {
      orderAbs = aimX;
    }
    if (orderAbs < -aimX) {
      orderAbs = -aimX;

    }

    int orderRight, orderLeft;

    if (orderAbs == 0) {
      orderRight = orderAbs = 0;
      orderLeft = 0;
    } else if (orderAbs > 0) {
      orderRight = orderAbs;
      orderLeft = 0;
    } else {
      orderRight = 0;
      orderLeft = -orderAbs;
    }

    if (inCareer) {
      if (careerRecords[careerRoomIndex].difficulty == 3) {
        orderRight = orderLeft = 0;
      }

    }
    // Packs the result as two magnitudes: a positive offset in the high 16 bits and a negative
    // offset in the low 16 bits, never both at once. The example above returns 100 << 16.
    int cueOffset = (orderRight << 16);
    cueOffset |= orderLeft;
    return cueOffset;
  }

  public final void saveCareer() {
    DataReader careerStream = new DataReader(null);
    careerStream.open(dataPath + "/vpCareer.dat", 4);
    // File layout: the record count, then each record as written by its save method.
    careerStream.writeInt(careerCount);

    // saveCareer runs after every add, delete and finished career match, so the file follows
    // careerRecords.
    for (int i = 0; i < careerCount; i++) {
      careerRecords[i].writeTo(careerStream);
    }
    careerStream.close();
  }

  public final void deleteCareerOpponent(int index) {
    // With no records nothing moves, but prefs and the file are still rewritten. After a shift,
    // the slot just past the new count still refers to the old last record; every loop is bounded
    // by careerCount, so that slot is never read.
    if (careerCount > 0) {
      careerCount--;
      // Shifts later records down one slot. The selected index in prefs[8] is reset to 0, because
      // the old index may now name another record.
      for (int i = index; i < careerCount; i++) {
        careerRecords[i] = careerRecords[i + 1];

      }
    }
    prefs[8] = 0;
    savePrefs();
    saveCareer();
  }

  public final void savePrefs() {
    // Writes all 32 bytes in index order, the same layout that startGame reads back and checks.
    DataReader prefsStream = new DataReader(null);

    prefsStream.open((dataPath + "/Prefs.dat"), 4);
    prefsStream.writeBytes(prefs, 32);
    prefsStream.close();
  }

  /**
   * Rebuilds room assets for the loaded room, for example after the GL context is recreated, and
   * flags the camera so room planes are recomputed on the next frame.
   */
  public final void reloadRoom() {
    if (currentRoom != -1) {
      System.out.println("Reload Room ***************");
      if (camera != null) {
        camera.matrixDirty = true;
      }
      loadRoomModels(currentRoom);
    }
  }

  public final void tick() {
    // Guards against re-entry. Every return path out of tick must clear inTick first, as the
    // holdCamera early return does; otherwise no later tick runs.
    if (inTick) {
      System
          .out
          .println("**********************************");
      return;
    }
    inTick = true;

    // Set to true again by whichever state draws during this tick.
    needsRedraw = false;

    int lastTick = timer.elapsed();
    // A gap of more than 220 ms from the last frame time restarts the timing. The sample window is
    // refilled with one nominal frame at the current fps, so the average does not jump. At 30 fps
    // each of the 20 samples is 33 ms, a sum of 660.
    if (Math.abs(lastTick - currentTime) > 220) {
      startTime = 0;
      System.out.println("***************RESET**************");
    }
    if (startTime == 0) {
      // At 30 fps frameMs is about 33.3, so the clock restarts one frame (33 ms) behind the
      // stopwatch and lastTickTime two frames (66 ms) behind.
      float frameMs = 1000.0F / fps;
      startTime = lastTick - (int) frameMs;
      currentTime = lastTick - (int) frameMs;
      smoothedTime = currentTime;
      frameSampleSum = 0;
      lastTickTime = lastTick - (int) (2.0F * frameMs);
      for (int i = 0; i < frameSampleCount; i++) {
        frameSamples[i] = (int) frameMs;
        frameSampleSum += frameSamples[i];
        frameSampleIndex = 0;
      }
    }
    // running average of the last frame durations
    int tick = lastTick - lastTickTime;
    lastTickTime = lastTick;
    // A sliding sum over the last frameSampleCount (20) of the 75 sample slots; the oldest sample
    // is subtracted before the new one is stored.
    frameSampleSum -= frameSamples[frameSampleIndex];
    frameSampleSum += tick;
    frameSamples[frameSampleIndex] = tick;
    frameSampleIndex++;
    if (frameSampleIndex == frameSampleCount) {
      frameSampleIndex = 0;
    }

    // Average frame length in ms. A sum of 660 over 20 samples gives 33.0 ms, and fps becomes
    // about 30.3.
    double elapsed = (double) frameSampleSum / frameSampleCount;

    frameCount++;

    fps = (float) (1000.0 / elapsed);

    // currentTime advances by the averaged frame length, and then smoothedTime is pulled 1/8 of
    // the way toward the real stopwatch time. This bounds drift without passing frame jitter into
    // game time.
    smoothedTime = elapsed + smoothedTime;

    currentTime = (int) (smoothedTime + 0.5);

    smoothedTime = (lastTick - smoothedTime) * 0.125 + smoothedTime;
    // During play with camera assist on, a pending view restore is applied once currentTime passes
    // viewRestoreTime. While holdCamera is set, the whole tick is skipped: no event is taken and
    // nothing is drawn.
    if ((gameState == 6)
        && ((camera != null) && (cameraAssist) && ((viewRestorePending)))) {
      if (holdCamera) {
        inTick = false;
        return;
      }

      if (currentTime > viewRestoreTime) {
        viewRestorePending = false;
        camera.viewId = pendingCameraMode;
        needsRedraw = true;
      }

    }

    // Dequeues under the same lock as queueInputEvent. When nothing is queued, a filler event with
    // code 275 carrying currentTime is dispatched, so the state handlers always receive a current
    // event.
    if (eventCount != 0) {
      synchronized (this) {
        eventCount--;

        for (int i = 0; i < 4; i++) {
          currentEvent[i] = eventQueue[eventRead + i];
        }
        eventRead += 4;
        // Uses the same 512 wrap as the writer.
        if (eventRead >= 512) {
          eventRead = 0;
        }
      }
    } else {
      currentEvent[0] = 275;
      currentEvent[1] = currentTime;
      currentEvent[2] = 0;
      currentEvent[3] = currentTime;
    }
    // Tick states: 1 and 2 are timed waits, 3 dialogs, 4 and 14 and 19 build the main menu, 5 and
    // 10 load a room, 6 play, 8 the pause menu, 9 the match result, and 15 to 17 the first-run
    // performance test.
    switch (gameState) {
      default:
        break;

      case 1:
        if (currentTime > nextStateTime) {
          nextStateTime = currentTime + stateDelay;
          gameState = 2;
          needsRedraw = true;
        }
        break;

      case 2:
        if (currentTime > nextStateTime) {
          nextStateTime = currentTime + stateDelay;
          gameState = 4;
          needsRedraw = true;
        }
        break;

      case 3: {
        updateDialogs();
        break;
      }

      // Builds the main menu, switches to the dialog state and paints the menu in this same tick.
      case 4: {
        loadHudAssets();
        System.gc();
        System.out.println("Creating MainMenu "
            + Runtime.getRuntime().freeMemory());

        mainMenu = new MainMenuScreen();
        mainMenu.buildMenu(this.renderer);
        mainMenu.game = this;

        screens.push(mainMenu);
        gameState = 3;

        needsRedraw = true;

        System.out.println("MainMenu created, switch to dialog control "
            + Runtime.getRuntime().freeMemory());
        updateDialogs();
        break;
      }

      case 5: {
        // Only draws the loading text; state 10 performs the blocking room load on the next tick,
        // so this frame is drawn before the load starts.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        int size = GlRenderer.measureWidth(font, "Loading...");

        int x2 = screenWidth / 2 - (size & 0xffff) / 2;
        int y2 = screenHeight / 2 - ((size >> 16) & 0xffff) / 2;

        GlRenderer.drawText(font, x2, y2, "Loading...", -1);
        gameState = 10;
        break;
      }

      case 6: {
        // Running matches use the mode 1 pairs; the dialog states switch back to mode 0.
        setActivePlayer(1);
        int ret;

        // Any exception thrown from the table dispatch ends the match. ret becomes 1, so the code
        // below tears down the room exactly as for a normal finish.
        try {
          ret = scene.dispatch(currentEvent);
        } catch (ArithmeticException e_AE) {
          System.out.println("ArithmeticException");
          e_AE.printStackTrace();
          gameState = 7;
          ret = 1;
        } catch (ArrayIndexOutOfBoundsException e_AIOO) {
          System.out.println("OOBException");
          e_AIOO.printStackTrace();
          // Diagnostic dump of the engine's active cell and best candidate at the time of the
          // failure.
          System.out.println("Object "
              + game.cells[game.activeIndex].objectBall
              + " idea "
              + game.activeIndex + " pocket "
              + game.cells[game.activeIndex].pocket);
          System.out.println("ShotType "
              + game.cells[game.activeIndex].shotType);
          System.out.println("m_Best.pocket "
              + game.bestCandidate.pocket + " PocketX "
              + game.pocketX);

          ret = 1;
        } catch (Exception e_CSE) {
          System.out.println("Exception");
          e_CSE.printStackTrace();
          ret = 1;
        }

        // The frame is drawn even when dispatch has just ended the match, before the room is torn
        // down below.
        renderFrame();

        // Audio events are processed against the smoothed clock, after the frame.
        audio.processEvents(currentTime);
        game.pruneNodes();

        scene.needsRedraw = false;
        needsRedraw = true;
        roomActive = true;

        // With playerMode 0 the match goes straight back to the main menu (state 4). Otherwise
        // state 9 shows the result, and player 0 has won if they reached pointTarget (gameType 1)
        // or raceLength games (all other types).
        if (ret != 0) {
          gameState = 4;
          needsRedraw = true;

          if (game.playerMode != 0) {
            gameState = 9;
            if (game.gameType == 1) {
              // With game type 1 and a target of 25, player 0 wins only with exactly 25 points;
              // any other count is taken as a loss.
              if (game.stateB.points[0] == game.stateB.pointTarget) {
                playerWon = true;
              } else {
                playerWon = false;
              }
            } else if (game.stateB.gamesWon[0] == game.stateB.raceLength) {
              playerWon = true;
            } else {
              playerWon = false;
            }
          }

          roomActive = false;
          // The room is unloaded in the same tick, after this frame was rendered.
          this.unloadRoom();
          needsRedraw = true;
        }
        break;
      }

      case 7: {
        needsRedraw = false;
        break;
      }

      case 8: {
        // The pause menu opens in menu state 2 during a career and in state 0 otherwise.
        PauseMenu menu = new PauseMenu();
        menu.buildMenu(this.renderer);
        menu.game = this;

        menu.menuState = 0;
        if (inCareer) {
          menu.menuState = 2;
        }

        screens.push(menu);
        gameState = 3;

        needsRedraw = true;
        updateDialogs();
        break;
      }

      case 9: {
        // Shows the main menu with a result dialog on top, after the career rating and balance are
        // updated.
        System.gc();
        mainMenu = new MainMenuScreen();
        mainMenu.buildMenu(this.renderer);
        mainMenu.game = this;

        screens.push(mainMenu);
        gameState = 3;

        MessageBoxScreen dialog = new MessageBoxScreen();
        dialog.showDialog(this.renderer);
        dialog.game = this;

        // adjust the career rating by the expected result against this opponent
        if (inCareer && !careerSuspended) {
          // Games played counts only career matches that were finished rather than suspended.
          careerRecords[careerRoomIndex].gamesPlayed++;
          int skill =
              opponents[settings.opponentIndex].rating;
          // The rating gap to the opponent, divided by 10 and centred on 128, picks the curve
          // entry; it is clamped to 0..255, so gaps beyond about ±1280 all use the end entries.
          // Division truncates toward zero, so a player rated 1100 against 1205 gives -105 / 10 =
          // -10, which is index 118.
          skill = (careerRecords[careerRoomIndex].rating - skill) / 10 + 128;
          if (skill > 255) {
            skill = 255;
          }
          if (skill < 0) {
            skill = 0;
          }
          int skillValue = waveTable[skill];
          if (playerWon) {
            // On a win the step is 65536 minus the entry. On a loss it is the negated entry,
            // capped at 0, so a loss can lower the rating but never raise it.
            skillValue = 16384 * 4 - skillValue;
          } else {
            skillValue = 0 - skillValue;
            if (skillValue > 0) {
              skillValue = 0;
            }
          }
          // Scales the step by 48/65536, and the arithmetic shift rounds toward negative infinity.
          // For an entry of 32296, a win gives (65536 - 32296) * 48 >> 16 = 24 and a loss gives
          // -32296 * 48 >> 16 = -24.
          skillValue = skillValue * 48 >> 16;
          careerRecords[careerRoomIndex].rating += skillValue;
        }
        if (playerWon) {
          if (inCareer) {
            if (!careerSuspended) {
              dialog.configure("Game Over",
                  "Congratulations\n\nYou beat " + playerName2 + "\nYou Won "
                      + formatMoney(wager),
                  1);
              // A career win adds the full wager to the balance.
              careerRecords[careerRoomIndex].balance += wager;

              // Only a win in the room equal to the record's roomsUnlocked count advances it, so
              // replaying an older room unlocks nothing. prefs[3] keeps the highest unlock count
              // across all careers.
              if (careerUnlocked) {
                System.out.println(
                    "Room " +
                    settings.room +
                    " Unlocked " + prefs[3]);
                if (settings.room == careerRecords[careerRoomIndex].roomsUnlocked) {
                  careerRecords[careerRoomIndex].roomsUnlocked++;
                  // setPendingAction also sets state to 11, replacing the state 3 set above.
                  setPendingAction(careerRecords[careerRoomIndex].roomsUnlocked);
                  if (careerRecords[careerRoomIndex].roomsUnlocked
                      > prefs[3]) {
                    prefs[3]++;
                    savePrefs();
                  }
                }
              }
            }
          } else {
            if (!quickPlaySaved) {
              dialog.configure("Game Over",
                  "Congratulations\n\nYou beat " + playerName2, 1);
            }
          }
        } else {
          if (inCareer) {
            if (!careerSuspended) {
              int rng =
                  getStakeAmount(careerRecords[careerRoomIndex].difficulty);

              careerRecords[careerRoomIndex].balance -= wager;

              // After a loss, a balance below the stake for the difficulty is topped up to exactly
              // the stake. Example: difficulty 1 (stake 150), balance 120, wager 100: the balance
              // falls to 20 and receives 130.
              if (careerRecords[careerRoomIndex].balance < rng) {
                int bail = rng - careerRecords[careerRoomIndex].balance;
                careerRecords[careerRoomIndex].balance += bail;

                dialog.configure(
                    "Game Over",
                    "Better Luck next Time\n\n"
                        + playerName2
                        + " Wins\nYou are almost broke! Fortunately a kind soul has given you "
                        + formatMoney(bail), 1);
              } else {
                dialog.configure("Game Over", "Better Luck next Time\n\n"
                    + playerName2 + " Wins\nYou Lost " + formatMoney(wager), 1);
              }
            }
          } else {
            if (!quickPlaySaved) {
              dialog.configure(
                  "Game Over",
                  "Better Luck next Time\n\n"
                      + playerName2 + " Wins", 1);
            }
          }
        }

        // Non-short-circuit & on two booleans; the result is the same as &&.
        if (!quickPlaySaved & !careerSuspended) {
          screens.push(dialog);
        }

        if (inCareer) {
          saveCareer();
        }

        needsRedraw = true;
        // The career and save flags are cleared only after saveCareer, so that this save still
        // sees inCareer.
        inCareer = false;
        careerSuspended = false;
        quickPlaySaved = false;
        updateDialogs();
        break;
      }

      case 10: {
        // All screens are removed and their retired objects cleared before the blocking room load.
        System.out.println("PopAll");
        screens.popAll();

        System.out.println("DeleteDialogs");
        screens.clearRetired();

        System.gc();
        mainMenu = null;

        System.out.println("LoadRoom");
        this.initRoom(settings.room);

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        int size2 = GlRenderer.measureWidth(font, "Loading...");

        int x2 = screenWidth / 2 - (size2 & 0xffff) / 2;
        int y2 = screenHeight / 2 - ((size2 >> 16) & 0xffff) / 2;

        GlRenderer.drawText(font, x2, y2, "Loading...", -1);
        // The next tick starts play.
        gameState = 6;
        break;
      }

      case 14: {
        this.loadHudAssets();
        System.gc();
        System.out.println("Creating MainMenu "
            + Runtime.getRuntime().freeMemory());
        this.mainMenu = new MainMenuScreen();
        this.mainMenu.buildMenu(this.renderer);
        this.mainMenu.game = this;

        this.screens.push(this.mainMenu);

        this.gameState = 3;
        needsRedraw = true;

        System.out.println("MainMenu created, switch to dialog control "
            + Runtime.getRuntime().freeMemory());

        MessageBoxScreen dialog = new MessageBoxScreen();
        dialog.showDialog(this.renderer);
        dialog.game = this;

        dialog.configure(
            "Movie Error",
            "The last Career Movie didn't finish playing.  As a precaution, movies will be disabled.  You can change this in Settings.",
            1);

        // prefs[23] is cleared and saved at once, so this dialog is shown only once; prefs[22] is
        // set to 1.
        prefs[22] = 1;
        prefs[23] = 0;
        savePrefs();

        this.screens.push(dialog);
        this.updateDialogs();
        break;
      }
      case 15: {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        renderer.beginFrame();
        drawCenteredText("First Run Peformance Test");
        gameState = 16;
        break;
      }
      case 16: {
        mainMenu = null;

        System.out.println("LoadRoom - Test");
        // The test loads room 0 with variant 1, which initRoom maps to engine type 2.
        settings.gameVariant = 1;
        this.initRoom(0);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        renderer.beginFrame();
        drawCenteredText("First Run Peformance Test");
        gameState = 17;
        roomActive = true;
        // The test runs for 5000 ms of stopwatch time, checked on every frame in state 17.
        testEndTime = timer.elapsed() + 5000;
        break;
      }
      case 17: {
        renderFrame();

        drawCenteredText("Peformance Test In Progress");

        int now = timer.elapsed();
        // Measured rate = frameCount / (now - startTime) * 1000. Both values come from tick's
        // timing, not from the start of this test. Above 25 keeps room detail 2 (the room model);
        // otherwise detail 1 (the box). For example, 130 frames over 5200 ms gives exactly 25,
        // which selects low.
        if (now > testEndTime) {
          int duration = now - startTime;
          float measuredFps = (float) frameCount / duration * 1000.0F;
          roomActive = false;
          unloadRoom();
          this.loadHudAssets();
          System.gc();
          System.out.println("Creating MainMenu "
              + Runtime.getRuntime().freeMemory());
          this.mainMenu = new MainMenuScreen();
          this.mainMenu.buildMenu(this.renderer);
          this.mainMenu.game = this;

          screens.push(mainMenu);
          gameState = 3;

          needsRedraw = true;

          System.out.println("MainMenu created, switch to dialog control "
              + Runtime.getRuntime().freeMemory());

          MessageBoxScreen dialog = new MessageBoxScreen();
          dialog.showDialog(this.renderer);
          dialog.game = this;

          // The cast truncates, so 25.9 fps reads as 25 and selects low detail.
          int result = (int) measuredFps;

          if (result > 25) {
            prefs[16] = 2;
            dialog.configure("Results= " + result + " FPS",
                "Room Detail remains set to High.  You can change this " +
                "by selecting Settings from the Main Menu.", 1);
          } else {
            prefs[16] = 1;
            dialog.configure("Results= " + result + " FPS",
                "Room Detail changed to Low.  You can change this " +
                "by selecting Settings from the Main Menu.", 1);
          }

          savePrefs();

          screens.push(dialog);

          updateDialogs();
        }
        break;
      }

      case 19: {
        loadHudAssets();

        System.gc();
        System.out.println("Creating MainMenu "
            + Runtime.getRuntime().freeMemory());
        mainMenu = new MainMenuScreen();
        mainMenu.buildMenu(this.renderer);
        mainMenu.game = this;

        screens.push(mainMenu);
        gameState = 3;
        needsRedraw = true;

        MessageBoxScreen dialog = new MessageBoxScreen();
        dialog.showDialog(this.renderer);
        dialog.game = this;

        dialog.configure(
            "License Error",
            "The Android License Manager cannot connect" +
            " and validate the license.  Please ensure you have Internet" +
            " access and try again.", 40);

        screens.push(dialog);
        updateDialogs();
        break;
      }
    }

    inTick = false;
  }

  public final void updateCamera() {
    // The camera target takes the engine camera position with x and z negated.
    this.cameraTarget[0] = -game.stateB.cameraPos.x;
    this.cameraTarget[1] = game.stateB.cameraPos.y;
    this.cameraTarget[2] = -game.stateB.cameraPos.z;

    long rotation[] = camera.spareMatrix;
    long cueView[] = this.cueViewMatrix;

    int yaw = -game.stateB.yaw;
    int pitch = -game.stateB.pitch;

    int[] target = this.cameraTarget;

    Pair sinCos = new Pair();
    BlockCoder.fillSinCos(pitch, sinCos);
    // The pitch sine and cosine are rounded down by 14 bits; the yaw values below are truncated
    // instead. Products are taken in long before the >> 16, to avoid int overflow.
    long cos = sinCos.second + 8192 >> 14;
    long sin = sinCos.first + 8192 >> 14;

    // pitch rotation around the target
    rotation[0] = 65536L;
    rotation[1] = 0L;
    rotation[2] = 0L;
    rotation[3] = 0L;

    rotation[4] = 0L;
    rotation[5] = cos;
    rotation[6] = sin;
    rotation[7] = 0L;

    rotation[8] = 0L;
    rotation[9] = -sin;
    rotation[10] = cos;
    rotation[11] = 0L;

    rotation[12] = target[0];
    rotation[13] = -target[1] * cos - -target[2] * sin >> 16;
    rotation[14] = -target[1] * sin + -target[2] * cos >> 16;
    rotation[15] = 65536L;

    // Entries 1, 5, 9 and 13 take the pitch values directly, because the yaw below only mixes
    // entries 0 and 2 of each group of four.
    cueView[1] = 0L;
    cueView[5] = cos;
    cueView[9] = -sin;
    cueView[13] = rotation[13];

    cueView[3] = 0L;
    cueView[7] = 0L;
    cueView[11] = 0L;
    cueView[15] = 65536L;

    // then the yaw rotation
    BlockCoder.fillSinCos(-yaw, sinCos);
    long yawCos = sinCos.second >> 14;
    long yawSin = sinCos.first >> 14;
    cueView[0] = rotation[0] * yawCos + rotation[2] * -yawSin >> 16;
    cueView[4] = rotation[4] * yawCos + rotation[6] * -yawSin >> 16;
    cueView[8] = rotation[8] * yawCos + rotation[10] * -yawSin >> 16;
    cueView[12] = rotation[12] * yawCos + rotation[14] * -yawSin >> 16;

    cueView[2] = rotation[0] * yawSin + rotation[2] * yawCos >> 16;
    cueView[6] = rotation[4] * yawSin + rotation[6] * yawCos >> 16;
    cueView[10] = rotation[8] * yawSin + rotation[10] * yawCos >> 16;
    long shifted = yawSin * rotation[12];
    cueView[14] = yawCos * rotation[14] + shifted >> 16;

    // The cue ball position is read after the rotation is built, to move the cue view onto the
    // ball.
    game.getSpritePosition(0, cueBallPos);

    // The cue view is finally shifted by the cue ball's x, and by its negated z.
    this.cueViewMatrix[14] += -cueBallPos[2];
    this.cueViewMatrix[12] += cueBallPos[0];
  }

  public final void updatePrefsFromState() {
    // Each setting is narrowed to a byte, so values above 127 read back negative.
    prefs[5] = (byte) (settings.gameVariant);
    prefs[4] = (byte) (settings.room);
    prefs[12] = (byte) (settings.pointTarget);
    System.out.println("UpdatePrefs " + settings.raceLength);
    prefs[11] = (byte) (settings.raceLength);
    prefs[13] = (byte) (settings.playerMode);
    prefs[7] = (byte) (settings.opponentIndex);
    // The settings go to prefs 4, 5, 7, 11, 12 and 13 and are written at once.
    savePrefs();
  }

  public final void saveQuickPlay() {
    game.drainPending();
    // While newGame runs and the state is written, bit 8 of the match flags is clear; it is set
    // again only when the file opened. The file layout is version 257, then the settings, then the
    // game state.
    game.stateB.flags &= ~8;
    game.newGame();
    DataReader stateStream = new DataReader(null);

    // If the file cannot be opened, nothing is flagged: prefs[19] and quickPlaySaved stay as they
    // were.
    if (stateStream.open(dataPath + "/vpQPSave.dat", 4) != 0) {
      stateStream.writeInt(257);
      settings.writeTo(stateStream);
      this.game.writeState(stateStream);
      stateStream.close();
      game.stateB.flags |= 8;

      prefs[19] = 1;
      savePrefs();
      // quickPlaySaved suppresses the result dialog in tick state 9.
      quickPlaySaved = true;
    }
  }

  public final void loadQuickPlay() {
    DataReader stateStream = new DataReader(null);

    // Only a version-257 file is applied; anything else, or no file, leaves settings and game state
    // unchanged.
    if (stateStream.open(dataPath + "/vpQPSave.dat", 1) != 0) {
      int version = stateStream.readInt();
      if (version == 257) {
        settings.readFrom(stateStream);
        this.game.readState(stateStream);
      }
      stateStream.close();
    }
  }

  public final void suspendCareer() {
    // Follows the same sequence as saveQuickPlay, but writes vpCareerSave.dat and flags prefs[20].
    game.drainPending();
    System.out.println("Suspend Career");
    game.stateB.flags &= ~8;
    game.newGame();
    DataReader stateStream = new DataReader(null);
    if (stateStream.open(dataPath + "/vpCareerSave.dat", 4) != 0) {
      stateStream.writeInt(257);

      settings.writeTo(stateStream);
      game.writeState(stateStream);
      stateStream.close();
      game.stateB.flags |= 8;
      prefs[20] = 1;
      savePrefs();
      // careerSuspended makes tick state 9 skip the rating change, the balance change and the
      // dialog for the suspended match.
      careerSuspended = true;
    }
  }

  public final void resumeCareer() {
    System.out.println("Resume Career");
    // inCareer is set even when the save file is missing or has another version.
    inCareer = true;
    DataReader stateStream = new DataReader(null);
    if (stateStream.open(dataPath + "/vpCareerSave.dat", 1) != 0) {
      int version = stateStream.readInt();
      if (version == 257) {
        settings.readFrom(stateStream);
        game.readState(stateStream);

        careerUnlocked = false;
        int pl = settings.opponentIndex;
        int la = settings.room;
        // beating this opponent in this room unlocks the next room
        int[] thieves = { 4, 57, 100, 30, 81, 11 };
        if (pl == thieves[la]) {
          careerUnlocked = true;
        }

        // careerRoomIndex has already been restored from prefs[8], since startGame runs loadCareer
        // before this.
        playerName1 = careerRecords[careerRoomIndex].name;
        wager = settings.wager;
      }
      stateStream.close();
    }
  }
}
