/*
 * Holds the result of one finished game: its mode, difficulty, number of questions and time. It is
 * Serializable so that it can be stored in a MathsUser's score list and written to disk along with
 * it.
 */
package com.dortatro.model;

import java.io.Serializable;

public class MathsScore implements Serializable {

	private static final long serialVersionUID = 1L;

	private String gameMode;
	private int difficulty;
	private int numberOfQuestions;
	private long time;

	public MathsScore(String gameMode, int difficulty, int numberOfQuestions, long time) {
		this.gameMode = gameMode;
		this.difficulty = difficulty;
		this.numberOfQuestions = numberOfQuestions;
		this.time = time;
	}

	public String getGameMode() {
		return gameMode;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public int getNumberOfQuestions() {
		return numberOfQuestions;
	}

	/** in ms */
	public long getTime() {
		return time;
	}
}
