/*
 * Menu screen where the user picks which times table to practise and then launches the game
 * through the countdown screen. onCreate applies the saved background, fills the spinner with
 * labelled choices, and wires the start button. The start button passes the selected choice's
 * table number to showGameScreen. showGameScreen builds the intent extras from that choice, the
 * fixed question count, the sound preference and the random toggle. An options menu offers a
 * single help dialog, and an ad is requested only on tall displays.
 */
package com.dortatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortatro.model.MathsGame;

public class TimesTableMasterMenu extends Activity {
	
	/**
	 * Fixed question count sent to every game started from this screen.
	 */
	private int numberOfQuestions = 12;
	private int difficultyMode = MathsGame.DIFFICULTY_EASY;
	private Spinner spinner;
	private ToggleButton toggleButton;
	private LinearLayout theLayout;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must be called before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// Removes title bar

        setContentView(R.layout.timetablemenu);
        
        // Needs the layout already set, since getAd looks up the ad view inside it.
        getAd();
        
        theLayout =  (LinearLayout) findViewById(R.id.MainLayout);
        
    	/*--- set the background ---*/
		SharedPreferences settings = getSharedPreferences(
	    	    "MathsWorkout.prefs", MODE_PRIVATE);
	    	// With no stored preference the default is "10", which Theme maps to bg0.
	    	String bg = settings.getString("BGPREF","10");
	    
	    	Theme.setBg(bg, theLayout);
    	
        spinner = (Spinner) findViewById(R.id.levelSpinner);
        
        spinner.setPrompt("Which times table?");
        
        // The three-argument form marks a single-table choice; the two-argument form means every
        // table up to that number. For example, "Up to 6" has timesTableUpto 6 and singular false.
        TimesTableSpinnerObject ob0 = new TimesTableSpinnerObject("Only 1", 1, true) ;
        
        TimesTableSpinnerObject ob1 = new TimesTableSpinnerObject("Only 2", 2, true) ;
        TimesTableSpinnerObject ob2 = new TimesTableSpinnerObject("Up to 2", 2) ;
        
        TimesTableSpinnerObject ob3 = new TimesTableSpinnerObject("Only 3", 3, true) ;
        TimesTableSpinnerObject ob4 = new TimesTableSpinnerObject("Only 4", 4, true) ;
        TimesTableSpinnerObject ob5 = new TimesTableSpinnerObject("Up to 4", 4) ;
        
        TimesTableSpinnerObject ob6 = new TimesTableSpinnerObject("Only 5", 5, true) ;
        TimesTableSpinnerObject ob7 = new TimesTableSpinnerObject("Only 6", 6, true) ;
        TimesTableSpinnerObject ob8 = new TimesTableSpinnerObject("Up to 6", 6) ;
        
        TimesTableSpinnerObject ob9 = new TimesTableSpinnerObject("Only 7", 7, true) ;
        TimesTableSpinnerObject ob10 = new TimesTableSpinnerObject("Only 8", 8, true) ;
        TimesTableSpinnerObject ob11 = new TimesTableSpinnerObject("Up to 8", 8) ;
        
        TimesTableSpinnerObject ob12 = new TimesTableSpinnerObject("Only 9", 9, true) ;
        TimesTableSpinnerObject ob13 = new TimesTableSpinnerObject("Only 10", 10, true) ;
        TimesTableSpinnerObject ob14 = new TimesTableSpinnerObject("Up to 10", 10) ;
        
        TimesTableSpinnerObject ob15 = new TimesTableSpinnerObject("Only 11", 11, true) ;
        TimesTableSpinnerObject ob16 = new TimesTableSpinnerObject("Only 12", 12, true) ;
        TimesTableSpinnerObject ob17 = new TimesTableSpinnerObject("Up to 12", 12) ;

        TimesTableSpinnerObject ob18 = new TimesTableSpinnerObject("Only 13", 13, true) ;
        TimesTableSpinnerObject ob19 = new TimesTableSpinnerObject("Only 14", 14, true) ;
        TimesTableSpinnerObject ob20 = new TimesTableSpinnerObject("Only 15", 15, true) ;
        TimesTableSpinnerObject ob21 = new TimesTableSpinnerObject("Up to 15", 15) ;
        
        
        // The array order is the dropdown order, and each entry's label comes from its toString.
        ArrayAdapter<TimesTableSpinnerObject> spinnerArrayAdapter = new ArrayAdapter<TimesTableSpinnerObject> (this, android.R.layout.simple_spinner_item, new TimesTableSpinnerObject[] {
        		ob0,ob1,ob2,ob3,ob4,ob5
        		,ob6,ob7,ob8,ob9,ob10,ob11
        		,ob12,ob13,ob14,ob15,ob16,ob17
        		,ob18,ob19,ob20,ob21
        		
        });

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      
        spinner.setAdapter(spinnerArrayAdapter);
        
        
        /*--- Attach a listener to the buttons ---*/
        
        Button buttonTTMaster = (Button) findViewById(R.id.buttonStart);
        buttonTTMaster.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				
 				// The value passed as the difficulty is the table number of the chosen entry; for
 				// example, "Only 7" gives 7.
 				int diff = ((TimesTableSpinnerObject)spinner.getSelectedItem()).timesTableUpto;
 				showGameScreen(diff);
 				
 			  }
 			 });
 		
        toggleButton = (ToggleButton) findViewById(R.id.randomToggle);
    	
    }

    
	private void showGameScreen(int diff) {
		
		Intent myIntent = new Intent(this, CountdownScreen.class);
		
		// The singular flag alone picks between the single-table mode and the up-to mode; the
		// number sent is the same in both.
		if (((TimesTableSpinnerObject)spinner.getSelectedItem()).singular==true) {
			myIntent.putExtra("GAMEMODE", MathsGame.MODE_TIMES_TABLEMASTER_SINGULAR);
		} else {
			myIntent.putExtra("GAMEMODE", MathsGame.MODE_TIMES_TABLEMASTER);
		}
		
		// CountdownScreen reads these keys, so renaming any of them breaks the hand-off.
		myIntent.putExtra("DIFFICULTY", diff);
		myIntent.putExtra("NUMQUESTIONS", numberOfQuestions);
		myIntent.putExtra("SOUNDSTATUS", getSoundStatus());
		// The toggle's checked state is read at launch time, not when it is clicked.
		myIntent.putExtra("RANDOMQUESTIONS", toggleButton.isChecked()); 
		
		startActivity(myIntent);
		
	}

  
    /*--- Used by the Menu button to show a menu of options ---*/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Item id 0 is what the switch in onOptionsItemSelected matches to show the help text.
		menu.add(0, 0, 0, "How to play").setIcon(R.drawable.info);
		return true;
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			
		case 0:
			
			String message = "Times Table Master\n\n"
				+"Knowing your times table is an essential life skill.  This mode will help you get quick at it.  \n\n"
				+"You should start off by practicing your times table up to what you have learnt so far, but you should not be shy to try out the times tables you have not learnt yet.  This is a great way to learn!\n\n"
				+"Take your time too.  If you are slow to start off with, that is OKAY!  If you keep practising, you will get  even quicker and with daily dedication, you will be a Times Table Master sooner than you think.";
			
			new AlertDialog.Builder(this)
                .setMessage(message)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing but close the dialog
                    }
                })
                .show();
			break;
				
		}
		
		
		// Reports every item as handled, including ids other than 0.
		return true;
	}
	
	
    
    private boolean getSoundStatus() {
    
    	SharedPreferences settings = getSharedPreferences(
    	    "MathsWorkout.prefs", MODE_PRIVATE);
    	// Sound is treated as on unless the preference has been stored as false.
    	boolean soundEnabled = settings.getBoolean("SOUNDENABLED",true);
    	
    	return soundEnabled;
    	
    }
    
    /**
     * Spinner entry pairing a display label with a table number and whether only that table is
     * practised.
     */
    private class TimesTableSpinnerObject {
    	
    	String text;
    	int timesTableUpto;
    	boolean singular=false;
    	
    	public TimesTableSpinnerObject(String t, int i) {
    		
    		text = t;
    		timesTableUpto = i;
    		
    	}
    	
    	public TimesTableSpinnerObject(String t, int i, boolean sing) {
    		
    		text = t;
    		timesTableUpto = i;
    		singular = sing;
    		
    	}
    	
    	// This is what the text string looks like in the drop down
    	public String toString() {
    		
    		return text;
    	}
    }
    
    
    private void getAd() {
    	
    	Display display = getWindowManager().getDefaultDisplay();
    	
    	// An ad request is made only when the display height is at least 800 pixels; on shorter
    	// screens the ad view is left without one.
    	if (display.getHeight() >= 800 ) {
    	    AdView ad = (AdView) this.findViewById(R.id.ad);
    	    ad.loadAd(new AdRequest());
    	}
    	
    }
}
