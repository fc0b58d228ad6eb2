// Stand-in for Google Play games services, with no server: leaderboards and achievements kept in memory for the run.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope();
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static final class Achievements {
		public static final Set<String> unlocked = new HashSet<String>();
		public static final Map<String, Integer> steps = new HashMap<String, Integer>();

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}

		public static void unlock(GoogleApiClient client, String id) {
			unlocked.add(id);
		}

		public static void increment(GoogleApiClient client, String id, int numSteps) {
			Integer done = steps.get(id);
			// Steps add up without limit and never unlock the achievement, unlike Play games
			// services, which unlocks it on reaching its step total.
			steps.put(id, (done == null ? 0 : done) + numSteps);
		}
	}
}
