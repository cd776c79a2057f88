/*
 * Fetches the top 50 space blaster scores on a worker thread and shows them in four column
 * TextViews. The rows, or an empty list if the request throws IOException, are posted back through
 * guiThread. showScores then joins rank, decoded name, score and upper-cased country into one
 * newline-separated string per column.
 */
package com.dortatro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.dortatro.tasks.ScoreServerConnection;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Today's best 50 space blaster scores, highest first, one TextView per column.
 */
public class SpaceBlasterTop50Scores extends Activity {
	private Handler guiThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worldlchallengetop100scoresbeta);

		((TextView) findViewById(R.id.scoreTitleGameMode)).setText("Math Blaster");
		((TextView) findViewById(R.id.scoreTitleQuestionsDifficulty)).setText("Todays Top 50");

		// Created on the UI thread in onCreate, so runnables posted to it run where views may be
		// touched.
		guiThread = new Handler();
		new Thread(new Runnable() {
			public void run() {
				ArrayList<String[]> rows;
				try {
					rows = ScoreServerConnection.top(SpaceBlasterTop50Scores.this, "spaceblaster", false, 50);
				} catch (IOException e) {
					// A failed request shows the same way as an empty board.
					rows = new ArrayList<String[]>();
				}
				final ArrayList<String[]> scores = rows;
				guiThread.post(new Runnable() {
					public void run() {
						showScores(scores);
					}
				});
			}
		}).start();
	}

	private void showScores(ArrayList<String[]> scores) {
		TextView nameText = (TextView) findViewById(R.id.Top50Name);
		// With no rows only the name column gets the message; the other columns keep their layout
		// text.
		if (scores.size() == 0) {
			nameText.setText("No top scores yet!");
			return;
		}
		String rank = "";
		String name = "";
		String points = "";
		String country = "";
		for (int i = 0; i < scores.size(); i++) {
			String[] score = scores.get(i);
			// Every column gets one line per row so the columns line up; three rows make rank read
			// 1., 2. and 3. on separate lines.
			rank += (i + 1) + ".\n";
			try {
				name += URLDecoder.decode(score[0], "UTF-8") + "\n";
			} catch (Exception e) {
				// A name that fails to decode shows a placeholder so its row still takes one line.
				name += "?????\n";
			}
			points += score[1] + "\n";
			// Each row holds the name, score and country at indexes 0, 1 and 2.
			country += score[2].toUpperCase() + "\n";
		}
		((TextView) findViewById(R.id.Top50Rank)).setText(rank);
		nameText.setText(name);
		((TextView) findViewById(R.id.Top50Score)).setText(points);
		((TextView) findViewById(R.id.Top50Country)).setText(country);
	}
}
