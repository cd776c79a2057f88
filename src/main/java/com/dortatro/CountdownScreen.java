package com.dortatro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortatro.model.MathsGame;

/**
 * Counts down 3, 2, 1, then starts the game screen for GAMEMODE with every extra this screen got,
 * and closes, so Back from the game goes to the menu.
 */
public class CountdownScreen extends Activity {

	private TextView countdownText;
	private CountDownTimer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.countdown);

		LinearLayout theLayout = (LinearLayout) findViewById(R.id.MainLayout);
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		Theme.setBg(settings.getString("BGPREF", "10"), theLayout);

		countdownText = (TextView) findViewById(R.id.countdownText);

		timer = new CountDownTimer(3000, 1000) {

			public void onTick(long millisUntilFinished) {
				// Rounded up, so the ticks at about 3000, 2000 and 1000 ms left show 3, 2 and 1.
				countdownText.setText(Long.toString((millisUntilFinished + 999) / 1000));
			}

			public void onFinish() {
				showGameScreen();
			}
		}.start();
	}

	private void showGameScreen() {
		Intent game;
		// Mental Math Master is spoken; every other mode is asked on the written question screen.
		if (MathsGame.MODE_TIMES_MENTALMATHMASTER.equals(getIntent().getStringExtra("GAMEMODE"))) {
			game = new Intent(this, MMMGameScreen.class);
		} else {
			game = new Intent(this, GameScreen.class);
		}
		game.putExtras(getIntent());
		startActivity(game);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Leaving with Back before the end must not start the game.
		timer.cancel();
		super.onDestroy();
	}
}
