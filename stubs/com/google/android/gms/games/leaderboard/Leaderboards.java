// Stand-in for Google Play games services' leaderboards, with no server: the player's best score per leaderboard, in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
	public interface LoadPlayerScoreResult {
		LeaderboardScore getScore();
	}

	private final Map<String, Long> best = new HashMap<String, Long>();

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		Long old = best.get(leaderboardId);
		// Higher always wins here, while Play games services also supports leaderboards where a
		// lower score is better.
		if (old == null || score > old) best.put(leaderboardId, score);
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
		final Long score = best.get(leaderboardId);
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
			public LeaderboardScore getScore() {
				return score == null ? null : new LeaderboardScore(score);
			}
		});
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
	}
}
