/*
 * Shows a Brain Cruncher chain one step at a time on the UI thread, then hands the final answer to
 * the entry screen. onCreate builds the game from the DIFFICULTY extra, picks the step delay,
 * shows the seed and posts nextStep. Each run of nextStep moves step forward, shows that question
 * and posts itself again until the questions run out. At that point showEntryScreen passes the
 * game and its answer on and closes this screen, and onDestroy removes any pending callback.
 */
package com.dortatro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortatro.model.BrainCruncherGame;
import com.dortatro.model.MathsGame;

/**
 * Plays a Brain Cruncher chain: the starting number, then each step in turn, one every few
 * seconds (fewer under higher pressure), then the answer entry screen.
 */
public class BrainCruncherGameScreen extends Activity {

	private BrainCruncherGame theGame;
	private TextView questionText;
	private Handler guiThread = new Handler();
	private long stepTime;
	/**
	 * Starts at -1 because nextStep increments before reading, so its first run shows question 0.
	 */
	private int step = -1;

	private Runnable nextStep = new Runnable() {
		public void run() {
			step++;
			// With N questions, runs at step 0 to N-1 show a question and the run at step N ends
			// the chain, so the entry screen appears one stepTime after the last step.
			if (step < theGame.getNumberOfQuestions()) {
				questionText.setText(theGame.getQuestions().get(step).getQuestionText());
				guiThread.postDelayed(this, stepTime);
			} else {
				showEntryScreen();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.braincrunchergamescreen);

		LinearLayout theLayout = (LinearLayout) findViewById(R.id.MainLayout);
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		Theme.setBg(settings.getString("BGPREF", "0"), theLayout);

		int difficulty = getIntent().getExtras().getInt("DIFFICULTY");
		theGame = new BrainCruncherGame(difficulty);
		// 4 s a step at Low pressure, 3 s at Medium, 2 s at High
		if (difficulty == MathsGame.DIFFICULTY_HARD) {
			stepTime = 2000;
		} else if (difficulty == MathsGame.DIFFICULTY_MEDIUM) {
			stepTime = 3000;
		} else {
			stepTime = 4000;
		}

		questionText = (TextView) findViewById(R.id.questionText);
		questionText.setText("Starting number: " + theGame.getInitialSeed());
		// The seed stays up for one full stepTime before the first step replaces it.
		guiThread.postDelayed(nextStep, stepTime);
	}

	private void showEntryScreen() {
		Intent entry = new Intent(this, BrainCrunchEntryScreen.class);
		entry.putExtra("GAMEMODE", getIntent().getExtras().getString("GAMEMODE"));
		entry.putExtra("NUMQUESTIONS", theGame.getNumberOfQuestions());
		entry.putExtra("SOUNDSTATUS", getIntent().getExtras().getBoolean("SOUNDSTATUS"));
		entry.putExtra("DIFFICULTY", getIntent().getExtras().getInt("DIFFICULTY"));
		entry.putExtra("ANSWER", theGame.getCurrentAnswer());
		// The whole game goes along as an extra, which Android only accepts for Serializable or
		// Parcelable objects.
		entry.putExtra("GAME", theGame);
		startActivity(entry);
		// Closing here means Back on the entry screen cannot return to a chain that has already
		// ended.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, a callback still queued would run nextStep after the screen is gone and
		// could open the entry screen again.
		guiThread.removeCallbacks(nextStep);
	}
}
