/*
 * Menu screen that lets the player pick a Brain Cruncher pressure level and starts
 * BrainCruncherGameScreen with it. onCreate reads the mode, question count and sound flag from the
 * incoming extras, and the two unlock flags from preferences. It then wires three radio buttons:
 * each change listener records its level in difficultyMode. The click listeners on Medium and High
 * put the selection back on Low and show a locked message when their flag is false. onResume reads
 * the flags again, and the start button passes the chosen level on with the extras it carried in.
 */
package com.dortatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortatro.model.BrainCruncherGame;
import com.dortatro.model.MathsGame;

/**
 * Menu for the Brain Cruncher. It picks the pressure, applies the locks that BrainCrunchComplete
 * stores in preferences, and starts the game screen. It shares the mmmmenu layout.
 */
public class BrainCruncherMenu extends Activity {

	private String gameMode;
	private int numberOfQuestions;
	private boolean soundOn;
	private boolean difficultyMedUnlocked;
	private boolean difficultyHardUnlocked;
	/**
	 * Low by default, which matches the easy button being checked in onCreate.
	 */
	private int difficultyMode = MathsGame.DIFFICULTY_EASY;
	private LinearLayout theLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mmmmenu);
		// Runs after setContentView, since getAd looks up the ad view in the layout.
		getAd();
		theLayout = (LinearLayout) findViewById(R.id.MainLayout);
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
		String bg = settings.getString("BGPREF", "10");
		Theme.setBg(bg, theLayout);

		gameMode = getIntent().getExtras().getString("GAMEMODE");
		numberOfQuestions = getIntent().getExtras().getInt("NUMQUESTIONS");
		soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");
		// The flags are read before the buttons are wired, so the first clicks already see them.
		checkIfModesUnlocked();

		((TextView) findViewById(R.id.LogoText)).setText("Brain Cruncher");
		((TextView) findViewById(R.id.SubTitleText)).setText("Follow the chain of steps in your head and give the final number");

		findViewById(R.id.buttonStartBrainCrunch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showGameScreen();
			}
		});

		final RadioButton easyButton = (RadioButton) findViewById(R.id.difficultyLowPressure);
		easyButton.setText(BrainCruncherGame.convertDifficultyToLocalizedString(MathsGame.DIFFICULTY_EASY));
		easyButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					difficultyMode = MathsGame.DIFFICULTY_EASY;
				}
			}
		});
		// Checking after the listener is set runs that listener, so difficultyMode and the visible
		// selection agree from the start.
		easyButton.setChecked(true);

		final RadioButton medButton = (RadioButton) findViewById(R.id.difficultyMedPressure);
		medButton.setText(BrainCruncherGame.convertDifficultyToLocalizedString(MathsGame.DIFFICULTY_MEDIUM));
		medButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					difficultyMode = MathsGame.DIFFICULTY_MEDIUM;
				}
			}
		});
		// The button is checked before its click listener runs; a locked level switches back to Low.
		medButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!difficultyMedUnlocked) {
					// Checking Low fires its change listener, which sets difficultyMode back to
					// easy, so a locked level is not passed to the game.
					easyButton.setChecked(true);
					showUnlockMsg("LOCKED!\n\n" +
							"You need to complete Low Pressure 3 times to unlock Medium Pressure.");
				}
			}
		});

		final RadioButton hardButton = (RadioButton) findViewById(R.id.difficultyHighPressure);
		hardButton.setText(BrainCruncherGame.convertDifficultyToLocalizedString(MathsGame.DIFFICULTY_HARD));
		hardButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					difficultyMode = MathsGame.DIFFICULTY_HARD;
				}
			}
		});
		hardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!difficultyHardUnlocked) {
					easyButton.setChecked(true);
					showUnlockMsg("LOCKED!\n\n" +
							"You need to complete Medium Pressure 5 times to unlock High Pressure.");
				}
			}
		});
	}

	/**
	 * Unlike the game screens, this menu does not finish itself, so it stays on the back stack
	 * under the game.
	 */
	private void showGameScreen() {
		Intent game = new Intent(this, BrainCruncherGameScreen.class);
		game.putExtra("GAMEMODE", gameMode);
		game.putExtra("DIFFICULTY", difficultyMode);
		game.putExtra("NUMQUESTIONS", numberOfQuestions);
		game.putExtra("SOUNDSTATUS", soundOn);
		startActivity(game);
	}

	private void checkIfModesUnlocked() {
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
		// Both flags default to false, so a player with nothing stored has only Low open.
		difficultyMedUnlocked = settings.getBoolean("BCMEDIUMUNLOCKED", false);
		difficultyHardUnlocked = settings.getBoolean("BCHARDUNLOCKED", false);
	}

	private void showUnlockMsg(String s) {
		// The OK button's listener does nothing; pressing it only dismisses the dialog.
		new AlertDialog.Builder(this).setMessage(s).setNeutralButton(
				"OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Wins played since this menu opened may have unlocked a level.
		checkIfModesUnlocked();
	}

	private void getAd() {
		Display display = getWindowManager().getDefaultDisplay();
		// Only displays at least 800 pixels tall request an ad; on shorter ones the ad view is
		// left unloaded.
		if (display.getHeight() >= 800) {
			AdView ad = (AdView) findViewById(R.id.ad);
			ad.loadAd(new AdRequest());
		}
	}
}
