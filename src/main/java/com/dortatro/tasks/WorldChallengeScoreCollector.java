package com.dortatro.tasks;

/**
 * One row of the world challenge top list, as the score server sends it.
 */
public class WorldChallengeScoreCollector {
	private String name;
	private long score;
	private String country;

	/**
	 * @param name the player's name, URL-encoded
	 * @param score the final time in ms
	 * @param country the player's country code
	 */
	public WorldChallengeScoreCollector(String name, long score, String country) {
		this.name = name;
		this.score = score;
		this.country = country;
	}

	public String getName() {
		return name;
	}

	public long getScore() {
		return score;
	}

	public String getCountry() {
		return country;
	}
}
