/*
 * Shows the end-of-round result for the world challenge. It reads wrong attempts, elapsed time and
 * the sound setting from the launching intent, and adds a 5-second penalty per wrong attempt.
 * Chained timers then reveal the rows one after another while optional sounds play. Once the final
 * time appears, the home and submit buttons become visible. Submit opens a name-entry screen, and
 * a successful result turns that button into a link to the top scores list. The three media
 * players are created in onCreate and released only when leaving by home or back after the reveal.
 */
package com.dortatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortatro.model.WorldChallengeMathsGame;

public class WorldChallengeScore extends Activity {
	private long totalTime;
	private long finalTime;
	private int penaltyTime;
	private int wrongAttemptsNo;
	private boolean soundOn = true;
	/**
	 * Set true in the last timer tick. It gates the home button and the back key, so players are
	 * released and the activity finishes only after the full reveal.
	 */
	private boolean scoreShown = false;
	private Button gotoSubmitScore;
	MediaPlayer mp = null;
	MediaPlayer mp2 = null;
	MediaPlayer mp3 = null;
	/**
	 * Set when the name-entry screen returns RESULT_OK; while false, the home button asks for
	 * confirmation before finishing.
	 */
	private boolean scoreSubmitted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!scoreShown) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.worldchallengescore);

			getAd();
			
			checkAPIVersions();
			final TextView wrongAttempts = (TextView) findViewById(R.id.wrongAttemptsNum);
			final TextView penaltyTimeTxt = (TextView) findViewById(R.id.PenaltyTime);
			final TextView finalTimeTxt = (TextView) findViewById(R.id.finaltime);
			
			
			//buttonGoToHome
			final Button gotoHomeButton = (Button) findViewById(R.id.buttonGoToHome);
			gotoHomeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Clicks do nothing until the reveal has finished.
					if (scoreShown) {
					mp.release();
					mp2.release();
					mp3.release();
					
					if (!scoreSubmitted)
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(WorldChallengeScore.this);
						alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.setTitle("Confirm");
						alert.setMessage("You have not submitted your score. Continue to home screen?");
						alert.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										finish();
									}
								});

						alert.setNegativeButton("No", null).show();
					}
					else {
						finish();
						
					}
					}
				}
			});
			
			wrongAttempts.setVisibility(View.INVISIBLE);
			penaltyTimeTxt.setVisibility(View.INVISIBLE);
			finalTimeTxt.setVisibility(View.INVISIBLE);
			
			// TIME is read as milliseconds; the formatting below and the 5000 ms penalty both rely
			// on that unit.
			wrongAttemptsNo = this.getIntent().getExtras().getInt("WRONGATTEMPTS");
			totalTime = this.getIntent().getExtras().getLong("TIME");	
			soundOn = this.getIntent().getExtras().getBoolean("SOUNDSTATUS");
		
			// Each wrong attempt costs 5000 ms, matching the "x 5 seconds" label; for example, 3
			// wrong attempts give 15000 ms.
			penaltyTime = wrongAttemptsNo * 5000;
			
			// For example, 42350 ms plus a 15000 ms penalty gives 57350 ms.
			finalTime = penaltyTime + totalTime;
			
			gotoSubmitScore = (Button) findViewById(R.id.buttonSubmitScore);
			
			gotoSubmitScore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(WorldChallengeScore.this, WorldChallengeScoreNameEntryDialog.class);
					intent.putExtra("SOUNDSTATUS", soundOn);
					intent.putExtra("SCORE", finalTime);
					intent.putExtra("WRONGATTEMPTS", wrongAttemptsNo);
					// The request code 12345 is the one onActivityResult checks.
					startActivityForResult(intent, 12345);					
				}
			});
			// Splits finalTime into milliseconds, seconds within the minute and minutes within the
			// hour, so whole hours are dropped. For 57350 this gives 350, 57 and 0.
			String millsecs = Integer.toString((int)(finalTime%1000));
			long seconds = finalTime / 1000;
			String strSeconds = Integer.toString((int) (seconds % 60));
			String strMinutes = Integer.toString((int) ((seconds % 3600) / 60));
			
			// Two passes pad milliseconds to three digits and seconds and minutes to two. For
			// example, 5 ms becomes "05" and then "005", and 7 seconds becomes "07".
			for (int i = 0; i < 2; i++) {
				if (millsecs.length() <= 2) {
					millsecs = "0" + millsecs;
				}
				if (strSeconds.length() < 2) {
					strSeconds = "0" + strSeconds;
				}
				if (strMinutes.length() < 2) {
					strMinutes = "0" + strMinutes;
				}
			}
			
			wrongAttempts.setText(String.valueOf(wrongAttemptsNo));
			if (wrongAttemptsNo > 0)
			{
				penaltyTimeTxt.setText(wrongAttemptsNo + " x 5 seconds");
			}
			else {
				penaltyTimeTxt.setText("None");	
			}
			
			// With zero minutes, 57350 ms shows as "57.350s"; 83200 ms shows as "01:23.200s".
			if (strMinutes.equals("00"))
			finalTimeTxt.setText(strSeconds + "." + millsecs + "s");
			else
				finalTimeTxt.setText(strMinutes + ":" + strSeconds + "." + millsecs + "s");
			
			mp = MediaPlayer.create(WorldChallengeScore.this, R.raw.penalties);
			mp2 = MediaPlayer.create(WorldChallengeScore.this, R.raw.yourscore);
			mp3 = MediaPlayer.create(WorldChallengeScore.this, R.raw.levelpassed);

			
			if (soundOn)
			{
				mp.start();
			}
			
			// CountDownTimer calls onTick as soon as it starts, so the wrong-attempt count appears
			// at once. The penalty row follows about 2.5 s later, when the nested timer starts.
			// The final time appears at about 5 s, after the penalty sound is stopped. A tick may
			// also fire again near the end of a timer.
			new CountDownTimer(2500,2400)
			{

				public void onTick(long millisUntilFinished) {
					wrongAttempts.setVisibility(View.VISIBLE);
				}

				public void onFinish() {
					new CountDownTimer(2500,2400)
					{

						public void onTick(long millisUntilFinished) {
							penaltyTimeTxt.setVisibility(View.VISIBLE);
						}

						public void onFinish() {

							if (soundOn)
							{
								mp.stop();
							}
							
							new CountDownTimer(1000, 900) {

								public void onTick(long millisUntilFinished) {
									finalTimeTxt.setVisibility(View.VISIBLE);
									setLastSubmittedTime();
									
									if (soundOn)
									{
										mp2.start();
									}
									scoreShown = true;
									gotoHomeButton.setVisibility(View.VISIBLE);
									gotoSubmitScore.setVisibility(View.VISIBLE);
								}

								public void onFinish() {
								}
							}.start();

						}
					
					}.start();
					
					
				}
			}.start();
			// Returning false leaves every touch unhandled, so it passes on as usual.
			LinearLayout l = (LinearLayout) findViewById(R.id.ScoreLayout);
			l.setOnTouchListener(new View.OnTouchListener() {

				// when view is touched
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}
		
	}
	
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is consumed whether or not the score is shown, and so is every other key, since
	    // true is always returned.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        if (scoreShown)
			{
				mp.release();
				mp2.release();
				mp3.release();
				finish();
			}
	    }

	    return true;
	  }
	
	
	private void showDialogMessage(String message)
	{
		
		new AlertDialog.Builder(WorldChallengeScore.this)
			.setMessage(message)
			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    }
			})
			.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK leaves the submit button unchanged, so it can be tried
		// again. On success, the button is relabelled and rewired to open the top scores list.
		if (requestCode == 12345)
		{
	    if (resultCode == RESULT_OK) {
	    	scoreSubmitted = true;
	        gotoSubmitScore.setText("Top 50");
	        
	        gotoSubmitScore.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		Intent intent = new Intent(WorldChallengeScore.this, WorldChallengeTop100Scores.class);
	        		startActivity(intent);					
	        	}
	        });
	    }
		}
	}
	
	private void setLastSubmittedTime()
	{
		SharedPreferences mySharedPreferences = this.getSharedPreferences("MathsWorkout.prefs", Activity.MODE_PRIVATE);
		// -1 marks that no previous score is stored, and in that case the line stays hidden.
		long lastSubmittedScore = mySharedPreferences.getLong("WCSCORE", -1);

		if (lastSubmittedScore != -1)
		{
			// A positive difference means faster than last time. Last 60000 and now 57350 give
			// 2650, shown as " +2s" after integer division. Now 57350 against 50000 gives -7350,
			// shown as " -7s", with the sign coming from the number.
			long difference = lastSubmittedScore - finalTime;
			
			String timeStr = "(Last submitted time: ";
			timeStr += WorldChallengeMathsGame.convertLongTimeToString(lastSubmittedScore);
			if (difference > 0)
				timeStr += " +";
			else
				timeStr += " ";
			
			timeStr += difference/1000;
			timeStr += "s)";
			
		TextView lastTimeTxt = (TextView) findViewById(R.id.LastTimeTxt);
		lastTimeTxt.setText(timeStr);
		lastTimeTxt.setVisibility(View.VISIBLE);
		}		
	}
	
	private void checkAPIVersions() {
		// Check if this Android is too old to support SlidingDrawer
		try {
			// The lookup throws on platforms without SlidingDrawer. In that case, fixed point
			// sizes and extra top padding are applied to the labels and buttons.
			Class.forName("android.widget.SlidingDrawer");
		} catch (ClassNotFoundException e) {
			
			//widget sizes
			TextView txt = (TextView)findViewById(R.id.wrongAttemptsTxt);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
			txt = (TextView)findViewById(R.id.wrongAttemptsNum);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
			txt = (TextView)findViewById(R.id.PenaltyTxt);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
			txt = (TextView)findViewById(R.id.PenaltyTime);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
			txt = (TextView)findViewById(R.id.YourTimeTxt);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
			txt = (TextView)findViewById(R.id.finaltime);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PT, 28);
			
			Button buttonNext = (Button)findViewById(R.id.buttonSubmitScore);
			buttonNext.setTextSize(TypedValue.COMPLEX_UNIT_PT, 14);
			buttonNext = (Button)findViewById(R.id.buttonGoToHome);
			buttonNext.setTextSize(TypedValue.COMPLEX_UNIT_PT, 14);
			
			TableRow buttonLayout = (TableRow) findViewById(R.id.TableRow01); 
			buttonLayout.setPadding(0, 8, 0, 0);			
		}	
	}
	
	private void getAd()
	{
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();	
		
		// An ad is requested only when the display is at least 800 pixels tall.
		if (display.getHeight() >= 800)
		{	
			AdView ad = (AdView) findViewById(R.id.ad);
			ad.loadAd(new AdRequest());
		}
	}
	

}
