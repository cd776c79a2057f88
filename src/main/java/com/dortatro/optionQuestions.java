/*
 * Lets the user pick a question count, a keypad type and a difficulty. Tapping a count button
 * returns that count as the "questions" extra with RESULT_OK and closes the activity. Keypad and
 * difficulty are not returned; they are saved to the current user's record through
 * MathsUserManager as soon as a radio button becomes checked. The current user's name comes from
 * the "username" key in the "MathsWorkout.prefs" preferences, defaulting to "Default". Medium and
 * Hard are refused by their click handlers unless the unlock flags in the same preferences are
 * set.
 */
package com.dortatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortatro.model.MathsGame;
import com.dortatro.model.MathsUser;
import com.dortatro.model.MathsUserManager;

public class optionQuestions extends Activity{
	private LinearLayout theLayout;
	/**
	 * Tracks the last difficulty whose radio button became checked; starts at Easy until onCreate
	 * restores the saved value.
	 */
	private int difficulty=MathsGame.DIFFICULTY_EASY;
	private int padtype = 1;
	/**
	 * Question count put in the result; each count button overwrites it just before finishing.
	 */
	private int questions=20;
	/**
	 * Both flags stay false until checkIfModesUnlocked runs at the end of onCreate.
	 */
	private boolean difficultyMedUnlocked = false;
    private boolean difficultyHardUnlocked = false;
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the framework rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		
		setContentView(R.layout.optionsquestions);
		// Must follow setContentView because it looks up views in the inflated layout.
		checkAPIVersions();
		
		getAd();
		
		
		theLayout = (LinearLayout)findViewById(R.id.MainLayout);
		//Sort out the background color
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		// When no BGPREF value is stored, "10" is passed to Theme.setBg.
		String BackgroundColor = settings.getString("BGPREF", "10");
		Theme.setBg(BackgroundColor,theLayout);
	
		
		Button b10 = (Button)findViewById(R.id.button10Questions);
		b10.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				questions = 10;
				sortoutResult();
			}});
		
		Button b20 = (Button)findViewById(R.id.button20Questions);
		b20.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				questions = 20;
				sortoutResult();
				
			}});
		Button b50 = (Button)findViewById(R.id.button50Questions);
		b50.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				questions = 50;
				sortoutResult();
				
			}});
		RadioButton telephoneButton = (RadioButton) findViewById(R.id.padTypeTelephone);
		telephoneButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// The listener also fires when this button is unchecked; only the check saves a
				// value.
				if(isChecked){
					saveDefaultPadType(1);
				}
			}
			
		});
		RadioButton calculatorButton = (RadioButton) findViewById(R.id.payTypeCalculator);
		calculatorButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					saveDefaultPadType(2);
				}
			}
			
		});
		
		final RadioButton easyButton = (RadioButton) findViewById(R.id.difficultyEasyRadio);
		easyButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					difficulty = MathsGame.DIFFICULTY_EASY;
					saveDefaultDifficulty(difficulty);
					
				}
			}
			
		});
		
		final RadioButton medButton = (RadioButton) findViewById(R.id.difficultyMediumRadio);
		medButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					
					difficulty = MathsGame.DIFFICULTY_MEDIUM;
					saveDefaultDifficulty(difficulty);
				}
			}
			
		});
		// A RadioButton click checks the button before onClick runs, so Medium has already been
		// saved here; checking Easy reverts both the selection and, through Easy's listener, the
		// saved difficulty.
		medButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!difficultyMedUnlocked){
					
					String s = "LOCKED!\n\nYou need to complete 20 Easy questions in the I'm Feeling Clever mode, within " + MathsGame.PASS_EASY_TIME + " seconds to unlock Medium!" +
			"\n\nThink that is an impossible task? If you practice for a few mins each day, you will naturally get quicker and your memory recollection will also improve.  Try it!";
					easyButton.setChecked(true);
					saveDefaultDifficulty(MathsGame.DIFFICULTY_EASY);
					showUnlockMsg(s);
					
				}
				
			}
			
		});
		
		final RadioButton hardButton = (RadioButton) findViewById(R.id.difficultyHardRadio);
		hardButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					difficulty = MathsGame.DIFFICULTY_HARD;
					saveDefaultDifficulty(difficulty);
				}
			}
			
		});
		
		hardButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!difficultyHardUnlocked){
				
					// Unlike the Medium handler, the dialog is shown first, then the selection is
					// reset to Easy.
					String s = "LOCKED!\n\nYou need to complete 20 Medium questions in the I'm Feeling Clever mode, within " + MathsGame.PASS_MEDIUM_TIME + " seconds to unlock Hard!" +
							"\n\nYou will make better progress on this challenge if you practice the Addition and Subtraction exercises and then Multiplication and Division exercises " +
							"regularly.  When you get good, Maths Workout will recommend you try the I'm Feeling Clever challenge." +				
							"\n\n";
			showUnlockMsg(s);
			easyButton.setChecked(true);
			saveDefaultDifficulty(MathsGame.DIFFICULTY_EASY);
				
				}
			}
			
		});
		// The listeners are already attached, so these setChecked calls fire them and save the
		// restored values again; any value other than Easy or Medium selects Hard, and locks are
		// enforced only on click.
		difficulty = getDefaultDifficulty();
		if(difficulty == MathsGame.DIFFICULTY_EASY){
			easyButton.setChecked(true);
		}else if(difficulty == MathsGame.DIFFICULTY_MEDIUM){
			medButton.setChecked(true);
		}else{
			hardButton.setChecked(true);	
		}
		// This local shadows the field; 1 selects the telephone pad and any other value the
		// calculator pad.
		int padtype = this.getDefaultPadType();
		if(padtype==1){
			telephoneButton.setChecked(true);
			
		}else{
			calculatorButton.setChecked(true);
		}
	
		// Loaded last, but still before any click can reach the lock checks.
		checkIfModesUnlocked();
	}
	
	private void checkIfModesUnlocked(){
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		difficultyMedUnlocked = settings.getBoolean("MEDIUMUNLOCKED", false);
		difficultyHardUnlocked = settings.getBoolean("HARDUNLOCKED",false);
	}
	/**
	 * If no user matches the name, nothing is stored and the choice lasts only for this screen.
	 */
	private void saveDefaultDifficulty(int difficulty){
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
	    String username = settings.getString("username", "Default");
	    MathsUserManager man = new MathsUserManager();	    
	    MathsUser user = man.getUser(username);
	    if(user!=null){
	    	user.setDefaultDifficulty(difficulty);
	    	man.saveUsers();
	   	}
	}
	/**
	 * When the user is missing, a "Default" user is created and saved, even if the stored username
	 * differs, and is then saved again with the keypad set.
	 */
	private void saveDefaultPadType(int padtype){
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
	    String username = settings.getString("username", "Default");
	    MathsUserManager man = new MathsUserManager();	    
	    MathsUser user = man.getUser(username);
	    if(user!=null){
	    	user.setKeypad(padtype);
	    	man.saveUsers();
	   	}else{
	   		//No user found so add Default
	   		user = new MathsUser("Default");
	   		user.setBackgroundPreference("10");
	   		man.addNewUser(user);
	   		man.saveUsers();
	   		user.setKeypad(padtype);
	   		man.saveUsers();
	   	}
	}
	
	/**
	 * Creates and saves a "Default" user when none matches, so the returned difficulty always
	 * comes from a user object.
	 */
	private int getDefaultDifficulty(){
		
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
	    String username = settings.getString("username", "Default");	
		
	    
	    MathsUserManager man = new MathsUserManager();	    
	    MathsUser user = man.getUser(username);
	    if(user==null){
	   		//No user found so add Default
	   		user = new MathsUser("Default");
	   		user.setBackgroundPreference("10");
	   		man.addNewUser(user);
	   		man.saveUsers();
	   	}
	   	return user.getDefaultDifficulty();
	}
	
	/**
	 * Unlike getDefaultDifficulty, a missing user just yields 1, the telephone pad, and no user is
	 * created.
	 */
	private int getDefaultPadType(){
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
	    String username = settings.getString("username", "Default");	
	    MathsUserManager man = new MathsUserManager();	    
	    MathsUser user = man.getUser(username);
	    if(user==null){
	    	return 1;
	    }
	  
	    return user.getKeypad();
	}
	
	
	/**
	 * Only the question count goes into the result; the caller reads it under the "questions" key.
	 */
	public void sortoutResult(){
		Intent data = new Intent();
		data.putExtra("questions", questions);
	
		setResult(RESULT_OK,data);
		finish();
	}
	private void showUnlockMsg(String s){
		// The OK handler is empty; the button only dismisses the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(optionQuestions.this).setMessage(s)
					.setNeutralButton("OK", new DialogInterface.OnClickListener()
										{public void onClick(DialogInterface dialog, int whichButton){
				}
	
	});
		alert.show();

}
	
	/**
     * A dirty little function to fix layout problems on old phones.
     * This stretches buttons on older platforms
     */
    private void checkAPIVersions(){
        try {
            // If this class cannot be loaded, the platform is treated as old: the title texts are
            // resized and the three count buttons are set to 60 pixels high.
            Class.forName("android.widget.SlidingDrawer");
        } catch (ClassNotFoundException e) {
        	TextView text = (TextView)findViewById(R.id.LogoText);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PT,22);
            text = (TextView)findViewById(R.id.SubTitleText);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PT,8);
            Button ten = (Button)findViewById(R.id.button10Questions);
            ten.setHeight(60);
            
            Button twenty = (Button)findViewById(R.id.button20Questions);
            twenty.setHeight(60);
            
            Button fifty = (Button)findViewById(R.id.button50Questions);
            fifty.setHeight(60);
 
        }
    }
    private void getAd(){
		Display display = getWindowManager().getDefaultDisplay();
	       
	        // An ad is requested only when the display is at least 800 pixels tall; on shorter
	        // screens the AdView stays in the layout without a request.
	        if(display.getHeight()>=800){
	        	
	        	AdView ad = (AdView)findViewById(R.id.ad);
	        	ad.loadAd(new AdRequest());
	        }
	}
   
}
