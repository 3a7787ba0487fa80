package app.codec;

import app.archive.DataReader;

public final class Stats {
   public int kills;
   public int deaths;
   public int shots;
   public int hits;
   public int misses;
   public int wins;
   public int losses;
   public int draws;
   public int points;
   public int streak;
   public int best;

   /**
    * Reads eleven ints in the exact order writeTo writes them. Reordering either method shifts
    * every later field.
    */
   public final void readFrom(DataReader in) {
      this.kills = in.readInt();
      this.deaths = in.readInt();
      this.shots = in.readInt();
      this.hits = in.readInt();
      this.misses = in.readInt();
      this.wins = in.readInt();
      this.losses = in.readInt();
      this.draws = in.readInt();
      this.points = in.readInt();
      this.streak = in.readInt();
      this.best = in.readInt();
   }

   public final void writeTo(DataReader out) {
      out.writeInt(this.kills);
      out.writeInt(this.deaths);
      out.writeInt(this.shots);
      out.writeInt(this.hits);
      out.writeInt(this.misses);
      out.writeInt(this.wins);
      out.writeInt(this.losses);
      out.writeInt(this.draws);
      out.writeInt(this.points);
      out.writeInt(this.streak);
      out.writeInt(this.best);
   }
}
