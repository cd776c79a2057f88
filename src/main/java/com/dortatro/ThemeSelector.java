/*
 * Screen that lets the user step through the background indices and hand the chosen one back to
 * the activity that started it. The starting index arrives as the string extra "bg" and is parsed
 * into currentTheme. The prev and next buttons, and horizontal flings, each move that index by
 * one, wrapping across 0 to Theme.max_themes, and repaint the layout through Theme.setBg. The done
 * button returns the index as a "bg" string extra with RESULT_OK and finishes.
 */
package com.dortatro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Allows the user to select the theme they'd like from the available ones
 */
public class ThemeSelector extends Activity {
	
    private LinearLayout viewFlipper;
    private LinearLayout theLayout;
    private GestureDetector gestureDetector;
    private View.OnTouchListener gestureListener;
    private int MaxThemes = Theme.max_themes;
    /**
     * Index of the background currently shown, kept in step with every repaint so that done
     * returns what the user sees.
     */
    private int currentTheme = 0;
    
    /**
     * Fling thresholds: a swipe must travel more than 120 horizontally, stray no more than 250
     * vertically, and exceed 200 in horizontal speed.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.themeselector);
        
        theLayout =  (LinearLayout) findViewById(R.id.MainLayout);
        
        /*--- set the background ---*/
		Bundle b = getIntent().getExtras();
		// The launching intent must carry "bg" and some extras, otherwise b or bg is null and the
		// calls below throw.
		String bg = b.getString("bg");
		
		Theme.setBg(bg, theLayout);
		
		// Parsed after setBg has already painted it; a non-numeric value throws
		// NumberFormatException here.
		currentTheme = Integer.parseInt(bg);
        
        
        // Gesture detection
        viewFlipper = (LinearLayout) findViewById(R.id.MainLayout);
        gestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        };
       
      
        // Set / Event listeners for buttons
        
        Button prevTheme = (Button) findViewById(R.id.Button01);  
        prevTheme.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View arg0) {
 				 
 				// Wraps backwards: from 0 the index becomes -1, so it is reset to
 				// Theme.max_themes, which is 10.
 				currentTheme--;
 				if (currentTheme < 0) currentTheme=Theme.max_themes;
 				 Theme.setBg(Integer.toString(currentTheme),theLayout);
 			  }
 			 });

        Button doneTheme = (Button) findViewById(R.id.Button02);  
        doneTheme.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View arg0) {
      			 Intent theData = new Intent();
                  // Sent back as a string so the caller can store and pass it straight to
                  // Theme.setBg.
                  theData.putExtra("bg", Integer.toString(currentTheme));
                  setResult(RESULT_OK, theData);
                             
      			 finish();
 			  }
 			 });
 		
        Button nextTheme = (Button) findViewById(R.id.Button03);  
        nextTheme.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View arg0) {
 				
 				currentTheme++;
 				// Wraps forwards: from 10 the index becomes 11, which is past the maximum, so it
 				// is reset to 0.
 				if (currentTheme > Theme.max_themes) currentTheme=0;
 				Theme.setBg(Integer.toString(currentTheme),theLayout);
 				
 			  }
 			 });

    }
    
    // Swallows every key, so the screen is only left through the done button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	return true;
    	
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
       // Touches on the activity go to the detector, which calls onFling below when it recognises
       // a fling.
       return gestureDetector.onTouchEvent(event);
    }
    
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A mostly vertical drag, off by more than 250, is ignored rather than treated as
                // a swipe.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe - NEXT
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                 	currentTheme++;
     				if (currentTheme > Theme.max_themes) currentTheme=0;
     				Theme.setBg(Integer.toString(currentTheme),theLayout);
                }
                // left to right swipe - PREV
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                	currentTheme--;
     				if (currentTheme < 0) currentTheme=Theme.max_themes;
     				 Theme.setBg(Integer.toString(currentTheme),theLayout);
                }
            } catch (Exception e) {
                // nothing
            }
            // Flings are never reported as consumed, even when the background changed.
            return false;
        }
    }
    
}
