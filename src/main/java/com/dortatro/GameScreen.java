package com.dortatro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortatro.model.MathsGame;
import com.dortatro.model.WorldChallengeMathsGame;

/**
 * Question screen of the written workouts: shows each question and takes the answer from the
 * on-screen digit pad. After the last question it opens the results screen, or the World
 * Challenge score screen for that mode.
 */
public class GameScreen extends Activity {

	private EditText theGuess = null;
	private TextView theQuestion = null;
	private int wrongAttempts = 0;
	private MathsGame game = null;
	private boolean soundOn = false;
	private int difficulty = MathsGame.DIFFICULTY_EASY;
	MediaPlayer mp = null;
	private Animation fadeIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gamescreen);

		getAd();
		LinearLayout theLayout = (LinearLayout) findViewById(R.id.MainLayout);
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		Theme.setBg(settings.getString("BGPREF", "10"), theLayout);

		//Load correct sound but don't play yet
		mp = MediaPlayer.create(this, R.raw.correct);

		theGuess = (EditText) findViewById(R.id.theGuess);
		theGuess.setFocusable(false);//no soft keyboard
		theQuestion = (TextView) findViewById(R.id.instructions);
		initDigits();

		String gamemode = getIntent().getExtras().getString("GAMEMODE");
		int numQuestions = getIntent().getExtras().getInt("NUMQUESTIONS");
		soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");
		difficulty = getIntent().getExtras().getInt("DIFFICULTY");

		if (gamemode.equals(MathsGame.MODE_WORLD_CHALLENGE)) {
			game = new WorldChallengeMathsGame();
		} else {
			game = new MathsGame(gamemode, numQuestions);
			game.setRandomQuestions(getIntent().getExtras().getBoolean("RANDOMQUESTIONS"));
		}
		game.generateQuestions(difficulty);

		game.start(); //start game timer
		showNextQuestion();
	}

	/**
	 * Appends a digit, then checks the answer 50 ms later, once the field holds the new text.
	 */
	private void appendToDigits(String number) {
		theGuess.append(number);

		new CountDownTimer(50, 30) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				validateAnswer();
			}
		}.start();
	}

	/**
	 * Checks only when the typed length equals the expected answer's length. A right answer plays
	 * the sound (if on) and moves on; a wrong one vibrates (if sound is on), is counted and cleared.
	 */
	private void validateAnswer() {
		// A check still pending after the game has ended must not end it again.
		if (isFinishing()) return;
		if (theGuess.getText().length() == game.getCurrentAnswer().length()) {
			if (game.checkCurrentAnswer(theGuess.getText().toString())) {
				if (soundOn) {
					try {
						mp.seekTo(0);
						mp.start(); //sound
					} catch (Exception e) {
						Log.i("mp.start()", e.toString());
					}
				}
				showNextQuestion();
			} else {
				if (soundOn) {
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(500);//500 ms
				}
				theQuestion.setTextColor(Color.RED);
				theGuess.setText("");
				wrongAttempts++;
			}
		}
		// A digit typed twice by a bounce: with input longer than the answer and the last two
		// characters equal, the last one is dropped and the check runs again.
		if (theGuess.getText().length() > game.getCurrentAnswer().length()) {
			String input = theGuess.getText().toString();
			if (input.charAt(input.length() - 1) == input.charAt(input.length() - 2)) {
				theGuess.setText(input.substring(0, input.length() - 1));
				validateAnswer();
			}
		}
	}

	/**
	 * Shows the next question, or ends the game and opens the score screen when getNextQuestion
	 * returns an empty string.
	 */
	private void showNextQuestion() {
		String nextQ = game.getNextQuestion();
		if (nextQ.length() > 0) {
			theQuestion.setText(nextQ);
			theQuestion.setTextColor(Color.BLACK);
			theQuestion.startAnimation(fadeIn);
			theGuess.setText("");
		} else {
			long time = game.stop();
			Intent scoreScreen;
			if (game.getGamemode().equals(MathsGame.MODE_WORLD_CHALLENGE)) {
				scoreScreen = new Intent(this, WorldChallengeScore.class);
			} else {
				scoreScreen = new Intent(this, EndOfQScreen.class);
				scoreScreen.putExtra("DIFFICULTY", difficulty);
				scoreScreen.putExtra("NUMQUESTIONS", game.getNumberOfQuestions());
				scoreScreen.putExtra("GAMEMODE", game.getGamemode());
			}
			scoreScreen.putExtra("TIME", time);
			scoreScreen.putExtra("WRONGATTEMPTS", wrongAttempts);
			scoreScreen.putExtra("SOUNDSTATUS", soundOn);
			startActivity(scoreScreen);
			// Back on the score screen must not return to the ended game.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The sound of the last right answer still playing releases the player when it ends.
		try {
			if (mp.isPlaying()) mp.setOnCompletionListener(MediaPlayer::release); else mp.release();
		} catch (Exception e) {
			Log.i("mp.release()", e.toString());
		}
		super.onDestroy();
	}

	/**
	 * Wires Button0 and Button01 to Button09 to their digits; Button10 clears the whole entry.
	 */
	private void initDigits() {
		int[] ids = { R.id.Button0, R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04,
				R.id.Button05, R.id.Button06, R.id.Button07, R.id.Button08, R.id.Button09 };
		for (int i = 0; i < ids.length; i++) {
			final String digit = Integer.toString(i);
			Button button = (Button) findViewById(ids[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appendToDigits(digit);
				}
			});
		}
		Button delButton = (Button) findViewById(R.id.Button10);
		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				theGuess.setText("");
			}
		});
	}

	private void getAd() {
		Display display = getWindowManager().getDefaultDisplay();
		if (display.getHeight() >= 800) {
			AdView ad = (AdView) findViewById(R.id.ad);
			ad.loadAd(new AdRequest());
		}
	}
}
