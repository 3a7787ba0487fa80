package app.codec;

import app.archive.DataReader;

public final class SaveData {
   public int id;
   public int level;
   public int score;
   public int lives;
   public int timer;
   public int coins;
   public int wins;
   public int losses;
   public int stage;
   public int seed;
   public int mode;
   public int speed;
   public int volume;
   public int music;
   public int sfx;
   public int difficulty;
   public int hints;
   public int bonus;
   public int unlocked;
   public String name;
   public Stats stats = new Stats();
   public RenderSnapshot snapshot = new RenderSnapshot();
   public Rect rect = new Rect();
   public int[] values = new int[64];
   public int checksum;

   /**
    * Writes twenty ints in this order, with checksum last, and then the name as a length followed
    * by bytes.
    */
   public final void writeTo(DataReader out) {
      out.writeInt(this.id);
      out.writeInt(this.level);
      out.writeInt(this.score);
      out.writeInt(this.lives);
      out.writeInt(this.timer);
      out.writeInt(this.coins);
      out.writeInt(this.wins);
      out.writeInt(this.losses);
      out.writeInt(this.stage);
      out.writeInt(this.seed);
      out.writeInt(this.mode);
      out.writeInt(this.speed);
      out.writeInt(this.volume);
      out.writeInt(this.music);
      out.writeInt(this.sfx);
      out.writeInt(this.difficulty);
      out.writeInt(this.hints);
      out.writeInt(this.bonus);
      out.writeInt(this.unlocked);
      out.writeInt(this.checksum);
      // A null name throws NullPointerException after the ints have already been written.
      String text = this.name;
      int length = text.length();
      byte[] bytes = new byte[length];
      char[] chars = text.toCharArray();

      for(int i = 0; i < length; ++i) {
         // Keeps only the low 8 bits of each char. For example, U+00E9 survives as 0xE9, but
         // U+20AC becomes 0xAC.
         bytes[i] = (byte)chars[i];
      }

      out.writeInt(length);
      out.writeBytes(bytes, length);
   }
}
