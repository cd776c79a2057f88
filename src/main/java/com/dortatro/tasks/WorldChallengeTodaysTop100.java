package com.dortatro.tasks;

import com.dortatro.WorldChallengeTop100Scores;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches today's world challenge scores, fastest first, off the main thread and hands them to
 * the top scores screen. A failed fetch hands over an empty list.
 */
public class WorldChallengeTodaysTop100 implements Runnable {
	private WorldChallengeTop100Scores activity;

	public WorldChallengeTodaysTop100(WorldChallengeTop100Scores activity) {
		this.activity = activity;
	}

	public void run() {
		ArrayList<WorldChallengeScoreCollector> list = new ArrayList<WorldChallengeScoreCollector>();
		try {
			for (String[] row : ScoreServerConnection.top(activity, "worldchallenge", true, 100)) {
				list.add(new WorldChallengeScoreCollector(row[0], Long.parseLong(row[1]), row[2]));
			}
		} catch (IOException e) {
			list.clear();
		}
		activity.setTodaysTop100(list);
	}
}
