/*
 * Copies one record into another by value. copyFrom writes every field of other into this object's
 * own vectors and arrays instead of taking other's references. While those fields still hold their
 * own objects, a saved copy is unaffected by later changes to the live record. Only indices 0 and
 * 1 of points, gamesWon, fouls and players are copied, matching their length of two.
 */
package app.codec;

/**
 * The shot and match record of the rules engine (BlockCoder.stateB, and stateA, its copy saved
 * before a shot): aim, cue tip, stroke, whose turn, scores and flags. All vector and array fields
 * are allocated up front.
 */
public final class RenderSnapshot {
   public Vec3 cuePos = new Vec3();
   public Vec3 cueVel = new Vec3();
   public Vec3 cameraPos = new Vec3();
   public Vec3 ballPos = new Vec3();
   public Vec3 ballVel = new Vec3();
   public int angle;
   public int strength;
   public int range;
   public byte currentPlayer;
   public byte flags;
   public int[] points = new int[2];
   public short[] gamesWon = new short[2];
   public short[] fouls = new short[2];
   public short raceLength;
   public short pointTarget;
   public byte targetBall;
   public byte foulType;
   public byte humanPlayer;
   public byte gameMode;
   public short turnCount;
   public short shotCount;
   public Vec3 targetPos = new Vec3();
   public Vec3 prevVel = new Vec3();
   public Vec3 prevRot = new Vec3();
   public Vec3 prevScale = new Vec3();
   public Vec3 prevCenter = new Vec3();
   public Vec3 prevExtra = new Vec3();
   public int spin;
   public int yaw;
   public int pitch;
   public short extraShort;
   public int hitCount;
   public int heading;
   public byte[] players = new byte[2];

   /**
    * Any field added to the class must be copied here as well, or a copy keeps its previous value
    * for that field.
    */
   public final void copyFrom(RenderSnapshot other) {
      this.cuePos.copyFrom(other.cuePos);
      this.cueVel.copyFrom(other.cueVel);
      this.cameraPos.copyFrom(other.cameraPos);
      this.ballPos.copyFrom(other.ballPos);
      this.ballVel.copyFrom(other.ballVel);
      this.angle = other.angle;
      this.strength = other.strength;
      this.range = other.range;
      this.currentPlayer = other.currentPlayer;
      this.flags = other.flags;
      this.points[0] = other.points[0];
      this.points[1] = other.points[1];
      this.gamesWon[0] = other.gamesWon[0];
      this.gamesWon[1] = other.gamesWon[1];
      this.fouls[0] = other.fouls[0];
      this.fouls[1] = other.fouls[1];
      this.raceLength = other.raceLength;
      this.pointTarget = other.pointTarget;
      this.targetBall = other.targetBall;
      this.foulType = other.foulType;
      this.humanPlayer = other.humanPlayer;
      this.gameMode = other.gameMode;
      this.turnCount = other.turnCount;
      this.shotCount = other.shotCount;
      this.targetPos.copyFrom(other.targetPos);
      this.prevVel.copyFrom(other.prevVel);
      this.prevRot.copyFrom(other.prevRot);
      this.prevScale.copyFrom(other.prevScale);
      this.prevCenter.copyFrom(other.prevCenter);
      this.prevExtra.copyFrom(other.prevExtra);
      this.spin = other.spin;
      this.yaw = other.yaw;
      this.pitch = other.pitch;
      this.extraShort = other.extraShort;
      this.hitCount = other.hitCount;
      this.heading = other.heading;
      this.players[0] = other.players[0];
      this.players[1] = other.players[1];
   }
}
