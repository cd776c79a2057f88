/*
 * Name entry screen that submits one score to the score server, with readScore, scoreLabel, game
 * and scoreSent as hooks for subclasses. onCreate reads the score through readScore before
 * building the label. Submit checks for a non-blank name, then submitScore runs the upload on a
 * new thread and posts the outcome to submitted on the UI thread. Success calls scoreSent, returns
 * RESULT_OK and closes; failure shows a message and leaves the screen open for another try.
 */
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
 * dialog stays. SpaceBlasterScoreNameEntryDialog does the same for its score.
 */
public class WorldChallengeScoreNameEntryDialog extends Activity {
	/**
	 * Protected so a subclass's scoreLabel can print it; set once from readScore.
	 */
	protected long score;
	private Handler guiThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scorenameentry);

		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		Theme.setBg(settings.getString("BGPREF", "10"), (LinearLayout) findViewById(R.id.MainLayout));

		guiThread = new Handler();
		// Must come before scoreLabel below, which formats this value.
		score = readScore();

		TextView scoreText = (TextView) findViewById(R.id.scoreText);
		scoreText.setText(scoreLabel());

		final EditText nameEntry = (EditText) findViewById(R.id.nameEntry);
		Button submitButton = (Button) findViewById(R.id.buttonSubmit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = nameEntry.getText().toString().trim();
				// The name is trimmed, so spaces alone count as empty.
				if (name.length() == 0) {
					Toast.makeText(WorldChallengeScoreNameEntryDialog.this, "Please enter your name", Toast.LENGTH_SHORT).show();
				} else {
					submitScore(name);
				}
			}
		});
	}

	protected long readScore() {
		// The world challenge time is read as a long; SpaceBlasterScoreNameEntryDialog reads an
		// int instead.
		return getIntent().getExtras().getLong("SCORE");
	}

	protected String scoreLabel() {
		return "Your time: " + WorldChallengeMathsGame.convertLongTimeToString(score);
	}

	protected String game() {
		return "worldchallenge";
	}

	/** Keeps the time as WCSCORE, the last submitted time that WorldChallengeScore shows. */
	protected void scoreSent() {
		SharedPreferences.Editor editor = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE).edit();
		editor.putLong("WCSCORE", score);
		editor.commit();
	}

	/**
	 * submit runs off the UI thread; views are touched only in submitted, which is posted back
	 * through guiThread.
	 */
	private void submitScore(final String name) {
		new Thread(new Runnable() {
			public void run() {
				boolean sent;
				try {
					ScoreServerConnection.submit(WorldChallengeScoreNameEntryDialog.this, game(),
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
			// The subclass hook runs first, then the caller gets RESULT_OK and the screen closes.
			scoreSent();
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, "Could not reach the score server. Please try again later.", Toast.LENGTH_LONG).show();
		}
	}
}
