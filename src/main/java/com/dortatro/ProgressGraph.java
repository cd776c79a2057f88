/*
 * Plots the current player's past times for one game setup. It reads difficulty, question count,
 * mode and player name from the intent and loads that player's scores. Only scores matching all
 * three setup values are kept, and their times are converted to whole seconds. The screen then
 * draws them as a line graph, with five vertical labels built from the fastest, average and
 * slowest times.
 */
package com.dortatro;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortatro.model.MathsGame;
import com.dortatro.model.MathsScore;
import com.dortatro.model.MathsUser;
import com.dortatro.model.MathsUserManager;
import com.dortatro.model.graph.GraphView;

import java.util.ArrayList;

public class ProgressGraph extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress);

		//Views
		LinearLayout layout = (LinearLayout) findViewById(R.id.ProgressLayout);
		LinearLayout GraphLayout = (LinearLayout) findViewById(R.id.GraphView);
		TextView TitleTxt = (TextView) findViewById(R.id.titleTxt);
		TextView TitleTxt2 = (TextView) findViewById(R.id.titleTxt2);

		//Intent
		int difficulty = getIntent().getExtras().getInt("DIFFICULTY");
		int numQuestions = getIntent().getExtras().getInt("NUMQUESTIONS");
		String mode = getIntent().getExtras().getString("GAMEMODE");
		String username = getIntent().getExtras().getString("USERNAME");
		
		MathsUserManager man = new MathsUserManager();
		MathsUser user = man.getUser(username);
		
		// The player is assumed to exist; the name comes from the caller's extras.
		ArrayList<MathsScore> scores = user.getScores();
		
		ArrayList<MathsScore> filteredScores = new ArrayList<MathsScore>();
		
		int size = scores.size();
		
		for(int i = 0; i < size; i++) {
			MathsScore score = scores.get(i);
			
			// A score is plotted only if difficulty, mode and question count all match, so runs of
			// 10 and 20 questions in the same mode stay on separate graphs.
			if (score.getDifficulty() == difficulty && score.getGameMode().equals(mode) && score.getNumberOfQuestions() == numQuestions) {
				filteredScores.add(score);
			}		
		}

		float[] values = new float[filteredScores.size()];
		String[] horlabels = new String[filteredScores.size()];
		
		for(int i = 0; i < filteredScores.size(); i++) {
			
			// The x-axis labels are simply the run numbers 1, 2, 3 in score order.
			horlabels[i] = Integer.toString(i + 1);
				
		    String millsecs, seconds, minutes;
		    long temp2 = filteredScores.get(i).getTime();
		    millsecs = Integer.toString((int)(temp2 % 1000));
		    // The time is divided by 1000 with integer division, so fractions are dropped: 12345
		    // becomes 12, and that whole-second value is what gets plotted.
		    temp2 = temp2 / 1000;
		    seconds = Integer.toString((int)(temp2 % 60));
		    minutes = Integer.toString((int)((temp2 % 3600) / 60));

		    for(int j = 0; j < 2; j++) {
		    	if (millsecs.length() <= 2)
		    		millsecs = "0" + millsecs;
		    	if (seconds.length() < 2)
		    		seconds = "0" + seconds;
		    	if (minutes.length() < 2)
		    		minutes = "0" + minutes;
		    }
		    values[i] = temp2;
		}
		
		//find min & max
		float max = values.length > 0 ? values[0] : 0;
		for (int i = 0; i < values.length; i++) {
			
			if (values[i] > max)
				max = values[i];
		}
		float min = values.length > 0 ? values[0] : 0;
		for (int i = 0; i < values.length; i++) {
			if (values[i] < min)
				min = values[i];
		}
		//find average
		float total = 0;
		for (int i = 0; i < values.length; i++) {
			total += values[i];
		}
		float average = values.length > 0 ? total / values.length : 0;
		//find quarters
		float q1 = (min + average) / 2;
		float q3 = (max + average) / 2;
		//assign axis values
		String[] verlabels = new String[5];
		verlabels[0] = "Fastest ("+Round(min, 1)+"s)";
		verlabels[1] = Round(q1, 1)+"s";
		verlabels[2] = "Average ("+Round(average, 1)+"s)";
		verlabels[3] = Round(q3, 1)+"s";
		verlabels[4] = "Slowest ("+Round(max, 1)+"s)";
	
			String title = "";

			// The times-table modes reuse the difficulty value as the table number in the
			// subtitle; the other modes show the question count and the difficulty name.
			if (mode.equals(MathsGame.MODE_TIMES_TABLEMASTER)) {
				TitleTxt.setText(MathsGame.convertGameModeToString(mode));
				TitleTxt2.setText("Up to "+difficulty+" times table");
			}
			else if (mode.equals(MathsGame.MODE_TIMES_TABLEMASTER_SINGULAR)) {
				TitleTxt.setText(MathsGame.convertGameModeToString(mode));
				TitleTxt2.setText(difficulty+ " times table");
			}
			else {
				TitleTxt.setText(MathsGame.convertGameModeToString(mode));
				TitleTxt2.setText(numQuestions + " " + MathsGame.convertDifficultyToString(difficulty) + " Questions");
			}
		
		GraphView graphView = new GraphView(GraphLayout.getContext(), values, title, horlabels, verlabels, GraphView.LINE);
		graphView.setBackgroundColor(Color.WHITE);
		GraphLayout.addView(graphView);
	}
	/**
	 * Rounds half up to Rpl decimal places by scaling: for 12.345 with one place, p is 10,
	 * Math.round(123.45) gives 123, and 123 / 10 gives 12.3.
	 */
	public static float Round(final float Rval, final int Rpl) {
		float p = (float)Math.pow(10,Rpl);
		float tmp = Math.round(Rval * p);
		return tmp / p;
		}
}
