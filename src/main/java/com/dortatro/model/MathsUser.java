/*
 * Holds one player's name, settings, difficulty unlocks and score history. The whole object is
 * serialized inside the user list that MathsUserManager.saveUsers writes, so changes only last
 * once that list is saved.
 */
package com.dortatro.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MathsUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String backgroundPreference = "10";
	/**
	 * New players start on Easy, with Medium and Hard locked.
	 */
	private int defaultDifficulty = MathsGame.DIFFICULTY_EASY;
	private int keypad = 1;
	private boolean mediumUnlocked = false;
	private boolean hardUnlocked = false;
	/**
	 * getScores hands out this same list, so scores added through it are saved just like those
	 * added through addScore.
	 */
	private ArrayList<MathsScore> scores = new ArrayList<MathsScore>();

	public MathsUser(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getBackgroundPreference() {
		return backgroundPreference;
	}

	public void setBackgroundPreference(String backgroundPreference) {
		this.backgroundPreference = backgroundPreference;
	}

	public int getDefaultDifficulty() {
		return defaultDifficulty;
	}

	public void setDefaultDifficulty(int defaultDifficulty) {
		this.defaultDifficulty = defaultDifficulty;
	}

	/** 1 telephone, 2 calculator */
	public int getKeypad() {
		return keypad;
	}

	public void setKeypad(int keypad) {
		this.keypad = keypad;
	}

	public boolean isMediumUnlocked() {
		return mediumUnlocked;
	}

	public void setMediumUnlocked(boolean mediumUnlocked) {
		this.mediumUnlocked = mediumUnlocked;
	}

	public boolean isHardUnlocked() {
		return hardUnlocked;
	}

	public void setHardUnlocked(boolean hardUnlocked) {
		this.hardUnlocked = hardUnlocked;
	}

	public ArrayList<MathsScore> getScores() {
		return scores;
	}

	public void addScore(MathsScore score) {
		scores.add(score);
	}
}
