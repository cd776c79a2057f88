/*
 * Starts the world challenge or opens its top-score board. Start sends CountdownScreen the world
 * challenge mode with Easy difficulty, 20 questions and the sound flag from the launching intent.
 * CountdownScreen then opens GameScreen, which builds a WorldChallengeMathsGame for that mode.
 */
package com.dortatro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dortatro.model.MathsGame;

/**
 * Menu of the world challenge: starts today's 20 questions or opens today's top scores.
 */
public class WorldChallengeMenu extends Activity {
	private boolean soundOn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.worldchallengemenu);

		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		Theme.setBg(settings.getString("BGPREF", "10"), (LinearLayout) findViewById(R.id.MainLayout));

		// A missing extra means no sound.
		soundOn = getIntent().getBooleanExtra("SOUNDSTATUS", false);

		Button buttonStart = (Button) findViewById(R.id.buttonStart);
		buttonStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent countdown = new Intent(WorldChallengeMenu.this, CountdownScreen.class);
				countdown.putExtra("GAMEMODE", MathsGame.MODE_WORLD_CHALLENGE);
				// GameScreen still reads DIFFICULTY and passes it to generateQuestions in this
				// mode.
				countdown.putExtra("DIFFICULTY", MathsGame.DIFFICULTY_EASY);
				countdown.putExtra("NUMQUESTIONS", 20);
				countdown.putExtra("SOUNDSTATUS", soundOn);
				startActivity(countdown);
			}
		});

		Button buttonTop50 = (Button) findViewById(R.id.buttonTop50);
		buttonTop50.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(WorldChallengeMenu.this, WorldChallengeTop100Scores.class));
			}
		});
	}
}
