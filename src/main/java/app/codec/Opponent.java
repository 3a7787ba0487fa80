/*
 * Plain data holder for one computer opponent. loadOpponents fills every field from the archive
 * stream. initRoom reads skillLevel and name, and the match result in tick reads rating for the
 * career rating change.
 */
package app.codec;

/**
 * One computer opponent, as PoolGame.loadOpponents reads it from vpCO.dat: three
 * length-prefixed strings, then venue, baseBet, safety, rating and skillLevel (int32 each).
 */
public final class Opponent {
  public String name;
  public String nickname;
  public String biography;
  // room 0..5 where this opponent plays
  public int venue;
  // stake that the venue's house opponent offers
  public int baseBet;
  public int safety;
  // Elo-like rating; new careers start at 1100
  public int rating;
  // 0..5; the computer's skill is 2 * skillLevel + 1
  public int skillLevel;
}
