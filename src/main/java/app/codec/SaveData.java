/*
 * Holds player totals, choices, a name, nested settings, a snapshot, a rect and a 64-int table,
 * and serialises part of it. writeTo emits only the twenty scalar ints and the name. settings,
 * snapshot, rect, values and the bet-board fields are not written, so a reader of this format
 * takes exactly the twenty ints, the name length and the name bytes, in order.
 */
package app.codec;

import app.archive.DataReader;

public final class SaveData {
   public int balance;
   public int gamesWon;
   public int rating;
   public int gamesLost;
   public int gamesPlayed;
   public int ballsPocketed;
   public int gameType;
   public int difficulty;
   public int fouls;
   public int breaks;
   public int roomsUnlocked;
   public int bestRun;
   public int totalShots;
   public int missedShots;
   public int safeties;
   public int scratches;
   public int cueChoice;
   public int tableChoice;
   public int trophies;
   public String name;
   public Stats settings = new Stats();
   public RenderSnapshot snapshot = new RenderSnapshot();
   public Rect rect = new Rect();
   public int[] values = new int[64];
   // the bet board's last choice, kept in memory only
   public int venueIndex;
   public int characterIndex;
   public int currentBet;
   public int offerIndex;
   public int playTime;

   /**
    * Writes twenty ints in this order, with playTime last, and then the name as a length followed
    * by bytes.
    */
   public final void writeTo(DataReader out) {
      out.writeInt(this.balance);
      out.writeInt(this.gamesWon);
      out.writeInt(this.rating);
      out.writeInt(this.gamesLost);
      out.writeInt(this.gamesPlayed);
      out.writeInt(this.ballsPocketed);
      out.writeInt(this.gameType);
      out.writeInt(this.difficulty);
      out.writeInt(this.fouls);
      out.writeInt(this.breaks);
      out.writeInt(this.roomsUnlocked);
      out.writeInt(this.bestRun);
      out.writeInt(this.totalShots);
      out.writeInt(this.missedShots);
      out.writeInt(this.safeties);
      out.writeInt(this.scratches);
      out.writeInt(this.cueChoice);
      out.writeInt(this.tableChoice);
      out.writeInt(this.trophies);
      out.writeInt(this.playTime);
      // name must not be null; length() on null throws.
      String text = this.name;
      int length = text.length();
      byte[] bytes = new byte[length];
      char[] chars = text.toCharArray();

      for(int i = 0; i < length; ++i) {
         // Each char keeps only its low 8 bits, so a character above 255 such as U+0141 is stored
         // as 0x41.
         bytes[i] = (byte)chars[i];
      }

      // The count goes before the bytes so a reader knows how many bytes belong to the name.
      out.writeInt(length);
      out.writeBytes(bytes, length);
   }
}
