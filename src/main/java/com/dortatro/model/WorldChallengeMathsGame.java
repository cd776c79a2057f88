package com.dortatro.model;

import java.util.Random;

/**
 * 20 mixed questions, the same for every player on the same UTC day.
 */
public class WorldChallengeMathsGame extends MathsGame {

	public WorldChallengeMathsGame() {
		super(MODE_WORLD_CHALLENGE, 20);
	}

	/** the difficulty is fixed so that everyone gets the same questions */
	@Override
	public void generateQuestions(int difficulty) {
		long day = System.currentTimeMillis() / (24L * 60 * 60 * 1000);
		random = new Random(day);
		super.generateQuestions(DIFFICULTY_MEDIUM);
	}

	/** 5042 gives "05.042s", 65042 gives "01:05.042s" */
	public static String convertLongTimeToString(long time) {
		String millsecs = Integer.toString((int) (time % 1000));
		long seconds = time / 1000;
		String strSeconds = Integer.toString((int) (seconds % 60));
		String strMinutes = Integer.toString((int) ((seconds % 3600) / 60));
		for (int i = 0; i < 2; i++) {
			if (millsecs.length() <= 2)
				millsecs = "0" + millsecs;
			if (strSeconds.length() < 2)
				strSeconds = "0" + strSeconds;
			if (strMinutes.length() < 2)
				strMinutes = "0" + strMinutes;
		}
		if (strMinutes.equals("00"))
			return strSeconds + "." + millsecs + "s";
		return strMinutes + ":" + strSeconds + "." + millsecs + "s";
	}
}
