// Stand-in for Google Play games services' leaderboard score.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
	private final long rawScore;

	public LeaderboardScore(long rawScore) {
		this.rawScore = rawScore;
	}

	public long getRawScore() {
		return rawScore;
	}

	public String getDisplayScore() {
		return String.valueOf(rawScore);
	}
}
