package com.dortatro;

/**
 * Takes the player's name and submits the space blaster score to the score server, as the world
 * challenge's dialog does. On success RESULT_OK is returned; otherwise the player is told and the
 * dialog stays.
 */
public class SpaceBlasterScoreNameEntryDialog extends WorldChallengeScoreNameEntryDialog {

	@Override
	protected long readScore() {
		return getIntent().getExtras().getInt("SCORE");
	}

	@Override
	protected String scoreLabel() {
		return "Your score: " + score;
	}

	@Override
	protected String game() {
		return "spaceblaster";
	}

	@Override
	protected void scoreSent() {
	}
}
