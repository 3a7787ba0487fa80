/*
 * Holds eleven int settings and moves them to and from a DataReader as eleven consecutive ints.
 * readFrom and writeTo use the same field order, so a record written by one is restored by the
 * other. Adding or moving a field means changing both methods together.
 */
package app.codec;

import app.archive.DataReader;

public final class Stats {
   public int gameVariant;
   public int room;
   public int raceLength;
   public int pointTarget;
   public int playerMode;
   public int opponentIndex;
   public int score1;
   public int score2;
   public int wager;
   public int gameType;
   public int playerId;

   /**
    * The stream must be positioned at the first of the eleven ints; each readInt takes the next
    * one.
    */
   public final void readFrom(DataReader in) {
      this.gameVariant = in.readInt();
      this.room = in.readInt();
      this.raceLength = in.readInt();
      this.pointTarget = in.readInt();
      this.playerMode = in.readInt();
      this.opponentIndex = in.readInt();
      this.score1 = in.readInt();
      this.score2 = in.readInt();
      this.wager = in.readInt();
      this.gameType = in.readInt();
      this.playerId = in.readInt();
   }

   public final void writeTo(DataReader out) {
      out.writeInt(this.gameVariant);
      out.writeInt(this.room);
      out.writeInt(this.raceLength);
      out.writeInt(this.pointTarget);
      out.writeInt(this.playerMode);
      out.writeInt(this.opponentIndex);
      out.writeInt(this.score1);
      out.writeInt(this.score2);
      out.writeInt(this.wager);
      out.writeInt(this.gameType);
      out.writeInt(this.playerId);
   }
}
