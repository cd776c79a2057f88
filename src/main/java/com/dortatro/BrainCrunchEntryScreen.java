/*
 * Collects the player's numeric answer to a brain-cruncher game through an on-screen digit pad and
 * checks it against the expected answer from the intent. Each digit press appends to a
 * non-focusable field; after a short timer, validateAnswer compares the entry once it has as many
 * characters as the answer. A match plays a sound and opens BrainCrunchComplete with CORRECT true,
 * and the third wrong full-length entry opens it with CORRECT false. Both paths pass on the sound
 * flag, difficulty, question count and game, then close this screen.
 */
package com.dortatro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortatro.model.BrainCruncherGame;
import com.dortatro.model.MathsGame;
import com.dortatro.model.MathsUser;
import com.dortatro.model.MathsUserManager;

import java.io.Serializable;

public class BrainCrunchEntryScreen extends Activity {	
	
	/**
	 * game and theGame hold the same object read from the "GAME" extra, once as Serializable and
	 * once cast.
	 */
	private Serializable game;
	
	/**
	 * Expected answer from the "ANSWER" extra; its decimal string sets how many characters the
	 * player must enter before any check.
	 */
	private int answer;
	
	// The user's guess variable
	private EditText theGuess = null;
	private TextView theQuestion = null;
	private TextView theQuestion2 = null;
	private TextView theInstruction;
	private LinearLayout theLayout;
	

	private BrainCruncherGame theGame;	
	
	private int wrongAttempts=0;
	
	// Animated images
	private ImageView divImage = null;
	
	private boolean soundOn = false; 
	private int difficulty = MathsGame.DIFFICULTY_EASY;
	
	/**
	 * Counts wrong entries of full length; shorter entries are never checked and never counted.
	 */
	private int errorCount = 0;  // default is none
	
	/**
	 * Player for the correct sound, created in onCreate and released in onDestroy.
	 */
	MediaPlayer mp = null;	
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN); 		

		// keypad type 1 uses the standard layout, anything else the calculator layout
		if (getDefaultPadType()==1) {
	      // Whichever layout is chosen, the code below looks up the same view ids in it, so both
	      // layouts need them.
	      setContentView(R.layout.braincrunchentryscreen);
		}
		else
		{
		      setContentView(R.layout.braincrunchentryscreen_calc);	
		}
		
		// Adjust keypad button heights on platforms without SlidingDrawer
		checkAPIVersions();
		
	     // Check Screen Resolution before loading ad
         final Display display = getWindowManager().getDefaultDisplay(); 
         int hpixels = display.getHeight();
			// As on the complete screen, the ad is requested only on displays at least 800 pixels
			// tall.
			if (hpixels >= 800)
			{
				
				// Load Ad
				AdView ad = (AdView)findViewById(R.id.ad);
				ad.loadAd(new AdRequest()); 
			}
		
		 // Set theme               
            theLayout=(LinearLayout)findViewById(R.id.MainLayout);
        	SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
        	String bg = settings.getString("BGPREF", "0");
        	
        	Theme.setBg(bg,theLayout );       
		
		// Prepare the 'right' sound
		mp = MediaPlayer.create(BrainCrunchEntryScreen.this, R.raw.correct);			
        // Any exception while preparing is swallowed so the screen still opens; validateAnswer
        // also guards its start call.
        try {
        	mp.prepareAsync();
        } catch (Exception e) { }	

        theGuess = (EditText)findViewById(R.id.theGuess);
        
        theGuess.setOnKeyListener(new View.OnKeyListener() {

        	@Override
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        	    // Back on the field finishes the screen; returning true marks every key as handled
        	    // by the field.
        	    if(keyCode == KeyEvent.KEYCODE_BACK) {
        	    		finish();
        	    }
        	    return true;
        	}
        });
        // Hide the keyboard
		theGuess.setFocusable(false); 
	    	    
		// get instructions
		theInstruction=(TextView)findViewById(R.id.instructions);			
		
		// Digit handlers are wired before the extras are read, but clicks cannot be dispatched
		// until onCreate returns, so answer and theGame are set before any check.
		initDigits();
		
		
		
		// Set up the game options
		soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");	// get if sound was on or not
		difficulty = getIntent().getExtras().getInt("DIFFICULTY");		// get the difficulty		
	
		// need to carry over the answer
		answer = getIntent().getExtras().getInt("ANSWER");		
		
		// Get the game
		game = getIntent().getExtras().getSerializable("GAME");	// get the Game
		theGame = (BrainCruncherGame)game;
	
	}
	
	private int getDefaultPadType()
	{
		int keypadType;
		// The pad type stays 1 when no user is found or any step throws.
		keypadType = 1; // default
		
     	try {			
     		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
     		String username = settings.getString("username", "Default");
     		
     		// A new manager is built on each call; the keypad type comes from the user it returns,
     		// if any.
     		MathsUserManager man = new MathsUserManager();
     		MathsUser user = man.getUser(username);
     		
     		if (user!=null)
     		{
     			keypadType = user.getKeypad();     			
     		}
     	}
     	catch (Exception e) {}    	
     	
     	return keypadType;
	}
		
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return true;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	  /* Handle item selection */
    	switch (item.getItemId())
    	{
    		case 0:
    				// Only item id 0 is handled, with a toast; any other id is ignored and still
    				// reported as handled.
    				Toast.makeText(this, "Quit Coming Soon!", Toast.LENGTH_LONG).show();
    			break;
    	}
    	  	
    	return true;
    }    	  
    
	private void appendToDigits(String number)
	{
		theGuess.append(number);

		// Short delay before validating
        new CountDownTimer (50, 30){
                public void onTick(long millisUntilFinished){
                }

                public void onFinish(){
                	validateAnswer();
     
                }
        }.start();  		
	}
	
	private void validateAnswer()
	{
		// A check still pending after the answer has closed this screen must not close it again.
		if (isFinishing()) return;
		
		// Worked example: with answer 42 the target is "42"; after one digit the length 1 differs
		// from 2 and nothing happens, after two digits the strings are compared.
		String theAns = Integer.toString(answer);
		
		
		// Check against the length of the target string 
		if (!(theGuess.getText().length()==theAns.length()))
		{			
			// RETURN - not correct!
			return;
		}
		
		
		// Validate
		String theAnswer =theGuess.getText().toString();				
		
		if (theAnswer.equals(theAns))
		{
			// Play the 'right' sound
			if (soundOn) {	
				 try{	mp.start(); } catch (Exception e) { Log.i("mp.start()", e.toString()); }
			}				
			
		    	Intent completeScreen = new Intent(BrainCrunchEntryScreen.this, BrainCrunchComplete.class);
		    	    
		    	   	completeScreen.putExtra("CORRECT", true);				// pass the true flag
		    	    completeScreen.putExtra("SOUNDSTATUS", soundOn);		// pass the soundPreference    	    
		    	    completeScreen.putExtra("DIFFICULTY", difficulty);		// pass the difficulty    	    	    
			    	completeScreen.putExtra("NUMQUESTIONS", theGame.getNumberOfQuestions());		// pass the numQuestions   	    	    
			    	completeScreen.putExtra("GAME", theGame);					// pass the game
			    	      	    
		    	// finish follows startActivity so the complete screen replaces this one;
		    	// isFinishing then stops a timer firing afterward from opening a second complete
		    	// screen.
		    	startActivity(completeScreen);
		    			
			// Close this activity
			finish();			
		}
		else
		{
			// Vibration for a wrong answer is tied to the sound flag, so with sound off a wrong
			// entry only turns the instruction red and clears the field.
			if (soundOn) { 
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(500);				
			}							
		
			// Turn the text red
			theInstruction.setTextColor(Color.RED);

			// Remove wrong attempt
			theGuess.setText(""); 
			
			// Extra error checking! (so 3 wrong answers, you are locked out of the game!)
			errorCount ++;			
			// Example: wrong full-length entries bring errorCount to 1, then 2, then 3; at 3 the
			// round ends as incorrect, so the player gets three tries.
			if (errorCount>=3) {
				// send back to complete screen only instead!
		    	Intent completeScreen = new Intent(BrainCrunchEntryScreen.this, BrainCrunchComplete.class);
		    	    
		    	   	completeScreen.putExtra("CORRECT", false);				// pass the false flag
		    	    completeScreen.putExtra("SOUNDSTATUS", soundOn);		// pass the soundPreference    	    
		    	    completeScreen.putExtra("DIFFICULTY", difficulty);		// pass the difficulty    	    	    
			    	completeScreen.putExtra("NUMQUESTIONS", theGame.getNumberOfQuestions());		// pass the numQuestions   	    	    
			    	completeScreen.putExtra("GAME", theGame);					// pass the game
			    	      	    
		    	    startActivity(completeScreen);	 
		    	    
				// Close this activity
				finish();						    
		    	    
			}
			
			
		}		
	}
	
	
	private void initDigits() 
	{
		
		Button button0 = (Button)findViewById(R.id.Button0);
		button0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each digit button passes its digit as text; Button10 is the delete key set
					// up below.
					appendToDigits("0");
				}
			});
		
		Button button01 = (Button)findViewById(R.id.Button01);
		button01.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendToDigits("1");
				}
			});	
		
		Button button02 = (Button)findViewById(R.id.Button02);
		button02.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendToDigits("2");
				}
			});	
		
		Button button03 = (Button)findViewById(R.id.Button03);
		button03.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendToDigits("3");
				}
			});			
		Button button04 = (Button)findViewById(R.id.Button04);
		button04.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendToDigits("4");
				}
			});	
		
		Button button05 = (Button)findViewById(R.id.Button05);
		button05.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendToDigits("5");
				}
			});		
		
		Button button06 = (Button)findViewById(R.id.Button06);
		button06.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendToDigits("6");
				}
			});	

		Button button07 = (Button)findViewById(R.id.Button07);
		button07.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendToDigits("7");
				}
			});		
		
		Button button08 = (Button)findViewById(R.id.Button08);
		button08.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendToDigits("8");
				}
			});	

		Button button09 = (Button)findViewById(R.id.Button09);
		button09.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appendToDigits("9");
				}
			});		

		Button delButton = (Button)findViewById(R.id.Button10);
		delButton.setOnClickListener(new View.OnClickListener() {
				// Delete clears the whole entry rather than one digit; an empty field is left
				// alone.
				public void onClick(View v) {
					
					// clear the digits entered so far
					if (theGuess.getText().length()>0)
					{
						theGuess.setText("");

					}					
				}
			});							
	}		
	
	
	@Override	
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back is consumed and finishes the screen; other keys return false and go to default
		// handling.
		boolean consumed = false;
	        
			if (keyCode == KeyEvent.KEYCODE_BACK) 
			{
	    		finish();
					
				consumed = true;
			}
	        
	            return consumed;
		}

	@Override
	protected void onDestroy() {
		// A 'right' sound still playing releases the player when it ends.
		try {
			if (mp.isPlaying()) mp.setOnCompletionListener(MediaPlayer::release); else mp.release();
		} catch (Exception e) { Log.i("mp.release()", e.toString()); }
		super.onDestroy();
	}
	
	private void checkAPIVersions()
	{
     try {
     	// If the class loads, the layout heights are kept; when it is missing, each keypad button
     	// gets a fixed pixel height, 68 for digits and 65 for the delete button.
     	Class.forName("android.widget.SlidingDrawer");
     } catch (ClassNotFoundException e) {
     	Button temp;     
     	
     	// Need to set the buttons to the correct height
     	temp = (Button)findViewById(R.id.Button0);
     	temp.setHeight(68);
     	
     	temp = (Button)findViewById(R.id.Button01);
     	temp.setHeight(68);   
     	
     	temp = (Button)findViewById(R.id.Button02);
     	temp.setHeight(68);   
     	
     	temp = (Button)findViewById(R.id.Button03);
     	temp.setHeight(68); 
     	
     	temp = (Button)findViewById(R.id.Button04);
     	temp.setHeight(68);   
     	
     	temp = (Button)findViewById(R.id.Button05);
     	temp.setHeight(68);     
     	
     	temp = (Button)findViewById(R.id.Button06);
     	temp.setHeight(68);     
     	
     	temp = (Button)findViewById(R.id.Button07);
     	temp.setHeight(68);     
     	
     	temp = (Button)findViewById(R.id.Button08);
     	temp.setHeight(68);     
     	
     	temp = (Button)findViewById(R.id.Button09);
     	temp.setHeight(68);     
     	
     	temp = (Button)findViewById(R.id.Button10);
     	temp.setHeight(65);     
    
      }
	}

}
