/*
 * Shows a ranked list of world challenge scores in four parallel text columns: rank, name, score
 * and country. onCreate creates a Handler on the UI thread and a single-thread executor, then
 * schedules highscoretask on the handler. When highscoretask runs, it cancels any earlier fetch
 * and submits a new WorldChallengeTodaysTop100, built with this activity, to the executor.
 * setTodaysTop100 posts its work to the handler, so the list it is given is always rendered on the
 * UI thread. transPending holds the latest submitted fetch and is read and written only inside
 * highscoretask.
 */
package com.dortatro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortatro.model.WorldChallengeMathsGame;
import com.dortatro.tasks.WorldChallengeScoreCollector;
import com.dortatro.tasks.WorldChallengeTodaysTop100;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class WorldChallengeTop100Scores extends Activity{
	private TextView rankText;
	private TextView nameText;
	private TextView scoreText;
	private TextView countryText;
	private TextView titleQD;
	private TextView titleGameMode;
	private ExecutorService highScoreThread;
	private Handler guiThread;
	private Future transPending;
	private Runnable highscoretask;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
	    setContentView(R.layout.worldlchallengetop100scoresbeta);
	    checkAPIVersions();
	   
	    initThreading();
	    // The task is posted with a 10 ms delay, so it runs on the UI thread only after onCreate
	    // returns, by which point the TextView fields below have been assigned.
	    runHighScoreQueue(10);
        titleQD = (TextView)findViewById(R.id.scoreTitleQuestionsDifficulty);
	    titleGameMode = (TextView)findViewById(R.id.scoreTitleGameMode);
	    scoreText = (TextView)findViewById(R.id.Top50Score);
	    rankText = (TextView)findViewById(R.id.Top50Rank);
	    countryText = (TextView)findViewById(R.id.Top50Country);
	    nameText = (TextView)findViewById(R.id.Top50Name);
	    
	    LinearLayout l = (LinearLayout) findViewById(R.id.ScoreLinearLayout);
        // Returning false leaves touches unconsumed, so they pass on as if no listener were set.
        l.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				
				return false;
			}});
        
    }
	/**
	 * Shows the top 100 game scores for the appropriate mode
	 * @param highScores list of the top 100 scores
	 */
	 public void setTodaysTop100(final ArrayList<WorldChallengeScoreCollector> highScores){
    	// Posting through guiThread lets this method be called from the executor thread while the
    	// widgets are still touched only on the UI thread.
    	guiThread.post(new Runnable(){
    		public void run(){
    			
    			// With an empty list only the name column changes; the rank, score and country
    			// columns keep their layout text.
    			if(highScores.size()>0){
    				
    		    	String rank = "";
    		    	String name = "";
    		    	String scores = "";
    		    	String country = "";
    				// Each column is one string with a line per entry, so rows line up by
    				// position; with two scores, rank becomes "1.\n2.\n".
    				for(int i=0;i<highScores.size();i++){
    					WorldChallengeScoreCollector score = highScores.get(i);
    					rank += Integer.toString(i+1) + ".\n";
    					
    					try{
    						
    						// Names are URL-decoded as UTF-8; on any failure "?????" still adds a
    						// line, so the name column stays aligned with the others.
    						name += URLDecoder.decode(score.getName(), "UTF-8") + "\n";
    					}catch(Exception e){
    						name += "?????" + "\n";
    						Log.e("erroreous name",score.getName());
    						e.printStackTrace();
    					}
    					
    					scores += WorldChallengeMathsGame.convertLongTimeToString(score.getScore()) + "\n";
        				country += score.getCountry().toUpperCase() + "\n";
    				}
    				
                    rankText.setText(rank);       
    				nameText.setText(name);
    				scoreText.setText(scores);
    				countryText.setText(country);
    				
    			}else{//NO SCORES
    				nameText.setText("No top scores yet!");
    			}
    		}
    	});
    	
    }
	 /**
	  * The Handler binds to the looper of the calling thread, which is the UI thread when called
	  * from onCreate; the single-thread executor runs fetches one after another off that thread.
	  */
	 private void initThreading(){
	    	guiThread = new Handler();
	    	highScoreThread = Executors.newSingleThreadExecutor();
	    	
	    
	    	highscoretask = new Runnable(){
	    		public void run(){
	    			
                    // An earlier fetch is cancelled with interruption before the new one is
                    // submitted, so at most one fetch is wanted at a time.
                    if (transPending != null){

                            transPending.cancel(true);

                    }
	    	    	try{
	    	    		WorldChallengeTodaysTop100 theTask = new WorldChallengeTodaysTop100(WorldChallengeTop100Scores.this);
	    			
                            // After onDestroy shuts the executor down, submit throws
                            // RejectedExecutionException, which is ignored below.
                            transPending = highScoreThread.submit(theTask);
	    	    	}catch(RejectedExecutionException e){
	    	    		// executor no longer accepts tasks; nothing to do
	    	    	}
	    		}
	    	};
	    	
	    }

	@Override
	protected void onDestroy() {
		// Lets the worker thread end once any fetch in progress is done.
		highScoreThread.shutdown();
		super.onDestroy();
	}

	 private void runHighScoreQueue(long delay){	
	    	// Removing any queued copy first means repeated calls leave only one pending run,
	    	// timed from the latest call.
	    	guiThread.removeCallbacks(highscoretask);
			guiThread.postDelayed(highscoretask, delay);
	    	
	    }
	 /**
	  * A dirty little function to fix layout problems on old phones.
	  */
	 private void checkAPIVersions(){
         try {
             // If this class cannot be loaded, the platform is treated as old and all four columns
             // are shrunk to 7pt text.
             Class.forName("android.widget.SlidingDrawer");
         } catch (ClassNotFoundException e) {
           
        	TextView text = (TextView)findViewById(R.id.Top50Rank);
     	   text.setTextSize(TypedValue.COMPLEX_UNIT_PT,7);
     	   TextView text2 = (TextView)findViewById(R.id.Top50Name);
     	  text2.setTextSize(TypedValue.COMPLEX_UNIT_PT,7);
     	 TextView text3 = (TextView)findViewById(R.id.Top50Score);
     	text3.setTextSize(TypedValue.COMPLEX_UNIT_PT,7);
     	TextView text4 = (TextView)findViewById(R.id.Top50Country);
     	text4.setTextSize(TypedValue.COMPLEX_UNIT_PT,7);
         }
     }
}
