/*
 * Ends a written workout. It reads the mode, difficulty, question count, time and wrong attempts
 * passed on by the game screen, shows them, and records a MathsScore on the player named in the
 * username preference. For Mental Math Master it also writes unlock flags straight to preferences.
 * If sound was on, the done sound plays once and is released in onDestroy. Home closes the screen,
 * and Progress opens ProgressGraph for the same player, mode, difficulty and count while this
 * screen stays beneath it.
 */
package com.dortatro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortatro.model.MathsGame;
import com.dortatro.model.MathsScore;
import com.dortatro.model.MathsUser;
import com.dortatro.model.MathsUserManager;
import com.dortatro.model.WorldChallengeMathsGame;

/**
 * Results of a workout: shows mode, difficulty, time and wrong attempts, stores the score on the
 * current player and unlocks the levels that this result earns.
 */
public class EndOfQScreen extends Activity {

	/**
	 * Stays null when sound is off.
	 */
	MediaPlayer mp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.endofqscreen);
		getAd();

		LinearLayout theLayout = (LinearLayout) findViewById(R.id.MainLayout);
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		Theme.setBg(settings.getString("BGPREF", "10"), theLayout);

		final String mode = getIntent().getExtras().getString("GAMEMODE");
		final int difficulty = getIntent().getExtras().getInt("DIFFICULTY");
		final int numQuestions = getIntent().getExtras().getInt("NUMQUESTIONS");
		// Milliseconds, since the unlock checks compare it with seconds times 1000.
		long time = getIntent().getExtras().getLong("TIME");
		int wrongAttempts = getIntent().getExtras().getInt("WRONGATTEMPTS");
		boolean soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");

		TextView modeText = (TextView) findViewById(R.id.gameModeText);
		modeText.setText(MathsGame.convertGameModeToString(mode));
		// In the times-table modes the difficulty is the table number.
		TextView difficultyText = (TextView) findViewById(R.id.difficultyText);
		if (mode.equals(MathsGame.MODE_TIMES_TABLEMASTER)) {
			difficultyText.setText("Up to " + difficulty + " times table");
		} else if (mode.equals(MathsGame.MODE_TIMES_TABLEMASTER_SINGULAR)) {
			difficultyText.setText(difficulty + " times table");
		} else {
			// Every other mode shows the question count, the difficulty's name and the word
			// Questions.
			difficultyText.setText(numQuestions + " " + MathsGame.convertDifficultyToString(difficulty) + " Questions");
		}
		TextView timeText = (TextView) findViewById(R.id.timeText);
		timeText.setText(WorldChallengeMathsGame.convertLongTimeToString(time));
		TextView wrongText = (TextView) findViewById(R.id.wrongAttemptsText);
		wrongText.setText("Wrong attempts: " + wrongAttempts);

		// Default is the player name used when no player has been picked; saveScore creates that
		// player if needed.
		final String username = settings.getString("username", "Default");
		saveScore(username, new MathsScore(mode, difficulty, numQuestions, time));
		if (mode.equals(MathsGame.MODE_TIMES_MENTALMATHMASTER)) {
			unlockMentalMathMaster(settings, difficulty, time);
		}

		if (soundOn) {
			mp = MediaPlayer.create(this, R.raw.done);
			try {
				// A failed start is only logged, so the results still appear.
				mp.start();
			} catch (Exception e) {
				Log.i("mp.start()", e.toString());
			}
		}

		Button homeButton = (Button) findViewById(R.id.buttonHome);
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button progressButton = (Button) findViewById(R.id.buttonProgress);
		progressButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent progress = new Intent(EndOfQScreen.this, ProgressGraph.class);
				progress.putExtra("USERNAME", username);
				progress.putExtra("GAMEMODE", mode);
				progress.putExtra("DIFFICULTY", difficulty);
				progress.putExtra("NUMQUESTIONS", numQuestions);
				startActivity(progress);
			}
		});
	}

	/**
	 * Adds the score to the player, creating the player when missing. 20 I'm Feeling Clever
	 * questions on Easy within PASS_EASY_TIME seconds unlock Medium, on Medium within
	 * PASS_MEDIUM_TIME unlock Hard; Main copies both flags to the preferences on resume.
	 */
	private void saveScore(String username, MathsScore score) {
		MathsUserManager man = new MathsUserManager();
		MathsUser user = man.getUser(username);
		// An unknown name gets a new player with background 10, the same default that UserMenu
		// gives new players.
		if (user == null) {
			user = new MathsUser(username);
			user.setBackgroundPreference("10");
			man.addNewUser(user);
		}
		user.addScore(score);
		if (score.getGameMode().equals(MathsGame.MODE_IM_FEELING_CLEVER) && score.getNumberOfQuestions() == 20) {
			if (score.getDifficulty() == MathsGame.DIFFICULTY_EASY && score.getTime() <= MathsGame.PASS_EASY_TIME * 1000L) {
				user.setMediumUnlocked(true);
			} else if (score.getDifficulty() == MathsGame.DIFFICULTY_MEDIUM && score.getTime() <= MathsGame.PASS_MEDIUM_TIME * 1000L) {
				user.setHardUnlocked(true);
			}
		}
		// Saved after the flags are set, so the score and any unlock are saved in one call.
		man.saveUsers();
	}

	/**
	 * Easy within 40 seconds unlocks Medium, Medium within 55 seconds unlocks Hard; MMMMenu reads
	 * the flags.
	 */
	private void unlockMentalMathMaster(SharedPreferences settings, int difficulty, long time) {
		SharedPreferences.Editor editor = settings.edit();
		// For example, an Easy run of 40000 ms unlocks Medium, while one of 40001 ms does not.
		if (difficulty == MathsGame.DIFFICULTY_EASY && time <= 40000) {
			editor.putBoolean("MATHMASTERMEDIUMUNLOCKED", true);
		} else if (difficulty == MathsGame.DIFFICULTY_MEDIUM && time <= 55000) {
			editor.putBoolean("MATHMASTERHARDUNLOCKED", true);
		}
		// commit writes synchronously, so MMMMenu sees the flag when it next reads preferences.
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		try {
			// mp is null when sound was off; the catch covers that case as well as a failing
			// release, so super.onDestroy always runs.
			mp.release();
		} catch (Exception e) {
			Log.i("mp.release()", e.toString());
		}
		super.onDestroy();
	}

	private void getAd() {
		Display display = getWindowManager().getDefaultDisplay();
		// Only displays at least 800 pixels tall request an ad.
		if (display.getHeight() >= 800) {
			AdView ad = (AdView) findViewById(R.id.ad);
			ad.loadAd(new AdRequest());
		}
	}
}
