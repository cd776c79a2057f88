/*
 * Shows the result of a brain-cruncher round and records progress toward unlocking harder levels.
 * onCreate reads the outcome, sound flag, difficulty and game from intent extras, plays a finish
 * sound and shows a random tip. On a correct easy or medium round it raises a play count in shared
 * preferences and sets an unlock flag once the count reaches its threshold. The review button
 * hands the same game to BrainCrunchAnswerReview; the home button may start Upgrade before
 * finishing.
 */
package com.dortatro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortatro.model.BrainCruncherGame;
import com.dortatro.model.MathsGame;

public class BrainCrunchComplete extends Activity {
	
	boolean showingScore=false;
	private TextView completeStatus;
	private TextView buttonHome;	
	private TextView buttonReview;
	
	private TextView commentText;
	
	
	private LinearLayout theLayout;
	
	
	private TextView difficultyTxt;
	
	private boolean soundOn=true;
	
	private BrainCruncherGame theGame;
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	        setContentView(R.layout.braincrunchcomplete);
	        
	     // Check Screen Resolution before loading ad
	        final Display display = getWindowManager().getDefaultDisplay(); 
	        // Ads load only when the display is at least 800 pixels tall; shorter screens never
	        // request one from the AdView.
	        int hpixels = display.getHeight();
	   			if (hpixels >= 800)
	   			{
	   				
	   				// Load Ad
	   				AdView ad = (AdView)findViewById(R.id.ad);
	   				ad.loadAd(new AdRequest()); 
	   			}
	    
	    // Set theme               
               theLayout=(LinearLayout)findViewById(R.id.MainLayout);
        	// The same preferences object is used again further down for the play counts and
        	// unlock flags.
        	SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
        	String bg = settings.getString("BGPREF", "0");
        	
        	Theme.setBg(bg,theLayout);   
		
         
		
		// Check sound preferences too
		soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");
		
		 // Play complete sound
	     MediaPlayer mp = MediaPlayer.create(this, R.raw.done);
	     // The player is created either way, so both branches must release it: after playback ends
	     // when sound is on, or right away when it is off.
	     if (soundOn) {
	    	 try{
	    	 	mp.setOnCompletionListener(MediaPlayer::release);
	    	 	mp.start();
	    	 } catch (Exception e) { Log.i("mp.start()", e.toString()); } 
	   	 } else {
	   		 try{ mp.release(); } catch (Exception e) { Log.i("mp.release()", e.toString()); }
	   	 }
		
		
	final long time = getIntent().getExtras().getLong("TIME");	// get time to complete (ms)
	final int wrongAttempts = getIntent().getExtras().getInt("WRONGATTEMPTS");	// get the number of wrong attempts	
	final int difficulty = getIntent().getExtras().getInt("DIFFICULTY");	// get difficulty
	final int numQuestions = getIntent().getExtras().getInt("NUMQUESTIONS");	// get number of questions	
	final boolean correct = getIntent().getExtras().getBoolean("CORRECT"); // correct flag
	theGame = (BrainCruncherGame)getIntent().getExtras().getSerializable("GAME");	// get the Game
	
	
	
	completeStatus=(TextView)findViewById(R.id.completeStatus);
	commentText=(TextView)findViewById(R.id.commentText);
			
	difficultyTxt=(TextView)findViewById(R.id.difficultyMode);
	difficultyTxt.setText(BrainCruncherGame.convertDifficultyToLocalizedString(difficulty));
	
	buttonReview=(TextView)findViewById(R.id.buttonReview);
	
	// Set the buttons
	buttonReview.setOnClickListener(new View.OnClickListener() {	
		public void onClick(View v) {		
			openReviewScreen();
		}
	});		
	
	
	
	buttonHome=(TextView)findViewById(R.id.buttonHome);
	
	// Set the buttons
	buttonHome.setOnClickListener(new View.OnClickListener() {	
		public void onClick(View v) {		
			closeScreen();
		}
	});			
	
	// The random tip is written first so that an unlock message set below replaces it in the same
	// text view.
	showRandomComment();				

		
	// Only correct rounds count toward unlocking; difficulties other than easy and medium change
	// no preferences.
	if (correct) {			
		completeStatus.setText(R.string.braincrunchcomplete_stringcorrect);
		// Increment play count		
		// Easy mode completed?		
	    if (difficulty == MathsGame.DIFFICULTY_EASY) 
	    {
			// Worked example: wins take the stored count from 0 to 1 and 1 to 2; on the third win
			// the count reaches 3, only the unlock flag is committed and the stored count stays 2,
			// so every later easy win reaches 3 again and sets the flag again.
			int easyPlayCount = settings.getInt("EASYBRAINCRUNCHPLAYCOUNT", 0);
			easyPlayCount++;
			SharedPreferences.Editor editor = settings.edit();
			
			if (easyPlayCount >= 3) {		
				editor.putBoolean("BCMEDIUMUNLOCKED", true);
				editor.commit();

				// Show a little comment to the user
				outputComment("Medium Pressure difficulty unlocked!  Well done - remember, keep calm when working out the calculations. You are getting better.");			
			} else {			
				editor.putInt("EASYBRAINCRUNCHPLAYCOUNT", easyPlayCount);
				editor.commit();					
			}
	    } 
	    else      	
		// Medium mode completed?		
		if (difficulty == MathsGame.DIFFICULTY_MEDIUM) 
		{
			// Same scheme as easy with a threshold of 5: stored counts climb to 4, the fifth win
			// commits the hard unlock and the stored count stays at 4.
			int medPlayCount = settings.getInt("MEDBRAINCRUNCHPLAYCOUNT", 0);
			medPlayCount++;
			SharedPreferences.Editor editor = settings.edit();
		
			if (medPlayCount >= 5) {		
				editor.putBoolean("BCHARDUNLOCKED", true);
				editor.commit();
			
				// Show a little comment to the user
				outputComment("Excellent!  High Pressure difficulty unlocked.  Well done - things will heat up in High Pressure difficulty.  But the same rules apply.  Keep your cool.");			
			} else {			
				editor.putInt("MEDBRAINCRUNCHPLAYCOUNT", medPlayCount);
				editor.commit();					
			}			
		}        
	
	} // end correct
	
	
	else {
		// An incorrect round shows the failure string and leaves all counts and unlock flags
		// unchanged.
		completeStatus.setText(R.string.braincrunchcomplete_stringincorrect);	
	}	
	}// on onCreate();
	
	
	
	
	
	
	
	
	
	
	
	private void showRandomComment()
	{	
		// Math.random()*11 lies in [0,11), so rounding gives 0 to 11, with 0 and 11 each half as
		// likely as 1 to 10; 0 falls through to the final else branch.
		int rand = (int)Math.round(Math.random()*11);			
		if (rand==1) { outputComment("Remember - use Maths Workout only for a few mins each day."); } else
		if (rand==2) { outputComment("Try to exercise your mental arithmeric each day.");} else
		if (rand==3) { outputComment("The more you practice, the faster your mental arithmetic will get.");} else
		if (rand==4) { outputComment("Practice regularly to speed up your mental arithmetic."); } else
		if (rand==5) { outputComment("Good try, you have the potential to be quicker."); } else
		if (rand==6) { outputComment("Do not get frustrated if you make a mistake.  Everyone does!  Keep at it, you will continue to improve!"); } else
		if (rand==7) { outputComment("The older you get, the more active you should keep your mind."); } else		
		if (rand==8) { outputComment("Math is like any other activity.  The more you do it, the better you will get."); } else
		if (rand==9) { outputComment("The Brain Cruncher forces you to interpret sentences, activating a different part of your brain."); } else
		if (rand==10) { outputComment("Keep your brain healthy and stimulated.  Play Maths Workout for a few mins each day."); } else
		if (rand==11) { outputComment("When making the calculations in your head - keep calm and do not panic."); }
		else { outputComment("Send your feedback to contact@numbersgame.example");	}							
	}	
	
	/**
	 * All messages, random tips and unlock notices alike, share the one comment view, so the last
	 * call wins.
	 */
	private void outputComment(String text)
	{
		commentText.setText(text);
	}	
	
	
	
	protected void closeScreen()
	{
		
		
		// Check what activity needs to come up from here!
		// Always upgrade nag!
		upgradeNag();		
		
		
		finish();
	}
	
	
	
	protected void upgradeNag()
	{
		final Display display = getWindowManager().getDefaultDisplay(); 
		int hpixels = display.getHeight();
			 
		if (hpixels >= 800)
		{
			// Show nag on a random basis on higher resolution devices
              int rand = (int)Math.round(Math.random()*1);

              if (rand==0) {
            	// Upgrade request
        		Intent ug = new Intent(this, Upgrade.class);
        		startActivity(ug);	
              }
		}
		else {	
			// Show nag every time on lesser resolutions
			// Upgrade request
    		Intent ug = new Intent(this, Upgrade.class);
    		startActivity(ug);				
		}
	}
	
	
	protected void openReviewScreen()
	{	

		// Send to the review screen (from complete)

		Intent score = new Intent(this, BrainCrunchAnswerReview.class);	
		// The game travels as a Serializable extra, which BrainCrunchAnswerReview reads back under
		// the same key.
		score.putExtra("GAME", theGame);					// pass the game

		
		startActivity(score);
	}
	
	@Override	
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Swallow all key presses, including back
			return true;
		}
	
	
}
