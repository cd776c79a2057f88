/*
 * Shows the solution to a finished brain-cruncher game. onCreate reads the serialized game from
 * the "GAME" extra and lists each question with its answer. It then adds the last question's
 * answer as the final answer, under the starting number; back closes the screen.
 */
package com.dortatro;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortatro.model.BrainCruncherGame;
import com.dortatro.model.BrainCruncherQuestion;

import java.util.ArrayList;

public class BrainCrunchAnswerReview extends Activity {
	
	
	private BrainCruncherGame theGame;
	
	private LinearLayout theLayout;
	
	private TextView commentText;
	private TextView startnumTxt;
	
	private TextView buttonHome;
	
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	        setContentView(R.layout.braincrunchanswerreview);        
	        final Bundle extras = getIntent().getExtras();
		theGame = (BrainCruncherGame)extras.getSerializable("GAME");	// get the Game
		
		// Find the text view
		commentText=(TextView)findViewById(R.id.commentText);
		
		
		String solution="";
		// output the questions to the string solution
		
		
		ArrayList<BrainCruncherQuestion>questions = theGame.getQuestions();
		
		BrainCruncherQuestion q;
		
		// The loop is bounded by the game's question count, not the list size, so that count must
		// not exceed the list's length.
		for (int i=0;i<theGame.getNumberOfQuestions();i++)
		{
			
			q = questions.get(i);
			solution = solution + q.getQuestionText() + " = " + q.getAnswer() + "\n\n";
			
		}
		
		// The last question's answer is the final one; with zero questions this index is -1 and
		// get throws.
		int finalAns= (questions.get(theGame.getNumberOfQuestions()-1)).getAnswer();
		solution = solution + "Final Answer: " + finalAns + "\n"; 
		
		
		// splash out the final result 
		
		
		commentText.setText("\n\n\n\n\n\n\n\nStarting Number: " + theGame.getInitialSeed() + "\n\n" + solution);
		
		
		
		
	}
	
	
	
	protected void closeScreen()
	{
		finish();
	}
	
	
	@Override	
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
	        
			
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			this.finish();
		}
			
       	   	// Every key is reported as handled, so keys other than back do nothing on this screen.
       	   	return true;
		}	
	
	
}
