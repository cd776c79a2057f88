package com.dortatro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortatro.model.WorldChallengeMathsGame;
import com.dortatro.tasks.ScoreServerConnection;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Takes the player's name and submits the world challenge time to the score server. On success
 * the time is kept as WCSCORE and RESULT_OK is returned; otherwise the player is told and the
 * dialog stays.
 */
public class WorldChallengeScoreNameEntryDialog extends Activity {
	private long score;
	private Handler guiThread;
	private Button submitButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scorenameentry);

		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", 0);
		Theme.setBg(settings.getString("BGPREF", "10"), (LinearLayout) findViewById(R.id.MainLayout));

		guiThread = new Handler();
		score = getIntent().getExtras().getLong("SCORE");

		TextView scoreText = (TextView) findViewById(R.id.scoreText);
		scoreText.setText("Your time: " + WorldChallengeMathsGame.convertLongTimeToString(score));

		final EditText nameEntry = (EditText) findViewById(R.id.nameEntry);
		submitButton = (Button) findViewById(R.id.buttonSubmit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = nameEntry.getText().toString().trim();
				if (name.length() == 0) {
					Toast.makeText(WorldChallengeScoreNameEntryDialog.this, "Please enter your name", Toast.LENGTH_SHORT).show();
				} else {
					// One submission at a time; the button comes back if it fails.
					submitButton.setEnabled(false);
					submitScore(name);
				}
			}
		});
	}

	private void submitScore(final String name) {
		new Thread(new Runnable() {
			public void run() {
				boolean sent;
				try {
					ScoreServerConnection.submit(WorldChallengeScoreNameEntryDialog.this, "worldchallenge",
							URLEncoder.encode(name, "UTF-8"), score, Locale.getDefault().getCountry());
					sent = true;
				} catch (IOException e) {
					sent = false;
				}
				final boolean success = sent;
				guiThread.post(new Runnable() {
					public void run() {
						submitted(success);
					}
				});
			}
		}).start();
	}

	private void submitted(boolean success) {
		if (success) {
			SharedPreferences.Editor editor = getSharedPreferences("MathsWorkout.prefs", 0).edit();
			editor.putLong("WCSCORE", score);
			editor.commit();
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, "Could not reach the score server. Please try again later.", Toast.LENGTH_LONG).show();
			submitButton.setEnabled(true);
		}
	}
}
