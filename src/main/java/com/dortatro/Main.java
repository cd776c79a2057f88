/*
 * Runs the app's main menu screen. Each game button stores a mode string in a field and calls one
 * router, which reads the current player's default difficulty and starts the matching screen,
 * passing mode, difficulty, question count and sound flag as intent extras. Settings shared with
 * other screens live in the "MathsWorkout.prefs" preferences: licence acceptance, background,
 * sound, the player name and play counts. The options menu opens the settings, player and practice
 * screens. onActivityResult and onResume fold their results and the stored player's data back into
 * this screen and the preferences. Volume and back keys are handled by hand.
 */
package com.dortatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortatro.model.MathsGame;
import com.dortatro.model.MathsUser;
import com.dortatro.model.MathsUserManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class Main extends Activity {
	/**
	 * Question count sent to counted games; starts at 20 and is replaced by the "questions" extra
	 * returned from the settings screen.
	 */
	private int numberOfQuestions = 20;
	/**
	 * Set by each button's click handler just before showGameScreen, which branches on it;
	 * onCreate ends by setting the addition/subtraction mode.
	 */
	private String mode = "";
	/**
	 * Mirrors the "SOUNDENABLED" preference: loaded in onCreate, flipped by the sound menu item
	 * and passed to every launched game.
	 */
	private boolean soundOn = false;
    /**
     * Overwritten from the current player on every showGameScreen call, so this initial value is
     * only a placeholder until the first launch.
     */
    private int difficultyMode = MathsGame.DIFFICULTY_EASY;
	private Runnable checkforupdatestask;
	private Handler guiThread;
	private ExecutorService checkForUpdatesThread;
	private Future transPending;
	/**
	 * Root layout, kept so that later background changes can be applied to it after onCreate.
	 */
	private LinearLayout theLayout;
	 
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        // The window feature has to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.main);
        
        // Runs after setContentView because it resizes views found by id in the inflated layout.
        checkAPIVersions();
        
        //Admob
        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        // Ads are requested only when the default display reports a height of at least 800 pixels;
        // on shorter screens the ad view is left empty.
        if (height >= 800){
        		AdView ad = (AdView)findViewById(R.id.ad);   
        		ad.loadAd(new AdRequest());
        }
        
        // Shows the licence dialog on top of the menu; the rest of setup continues without waiting
        // for the user's answer.
        checkEULA();
       
        theLayout = (LinearLayout) findViewById(R.id.MainLayout);
        
        SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
        // "10" is the fallback background key when none has been saved yet.
        String bg = settings.getString("BGPREF", "10");
        Theme.setBg(bg, theLayout);
        
        soundOn = getSoundStatus();
        
        // Listen for button1 clicks
        Button buttonAddSub = (Button) findViewById(R.id.buttonAddSubtract);
        buttonAddSub.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                // When button1 is clicked, launch an activity through this intent
            		mode = MathsGame.MODE_ADDITION_SUBTRACTION;
            		showGameScreen();
            }
        });
        
        // Listen for button2 clicks
        Button buttonmultdivide = (Button) findViewById(R.id.buttonMultDivide);
        buttonmultdivide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {            	
            		//Mults & Divide Screen            	
            		mode = MathsGame.MODE_MULTIPLICATION_DIVISION;

            		showGameScreen();

			}
        });
		
		 // Listen for button3 clicks
        Button buttonImFeelingClever = (Button) findViewById(R.id.buttonImFeelingClever);
        buttonImFeelingClever.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	
	          	mode = MathsGame.MODE_IM_FEELING_CLEVER;
	          	
	          	showGameScreen();
            }
        });
		// Listen for button4 clicks
        Button buttonNumberCrunch = (Button) findViewById(R.id.buttonCruncher);
        buttonNumberCrunch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {            	
               	mode = MathsGame.MODE_NUMBER_CRUNCH;
               	
               	showGameScreen();  
            }
        });
        
        // Listen for button5 clicks
        Button buttonWC = (Button) findViewById(R.id.buttonWorldChallenge);
        buttonWC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            		mode = MathsGame.MODE_WORLD_CHALLENGE;

            		showGameScreen();
            		
               }
        });
	       // Listen for button6 clicks
        Button buttonMathsBlaster = (Button) findViewById(R.id.buttonSpaceBlaster);
        buttonMathsBlaster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            		mode = MathsGame.MODE_SPACE_BLASTER;

            		showGameScreen();
               }
        });
        
        TextView menulabel = (TextView) findViewById(R.id.TestView);
        menulabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			openOptions();
		}
        });

		// Default mode in case showGameScreen is reached before any button has set one.
		mode = MathsGame.MODE_ADDITION_SUBTRACTION;
		
    }
    /**
     * Opened by tapping the menu label, which gives another way to reach the options menu besides
     * the menu key.
     */
    private void openOptions() {
    	openOptionsMenu();
	}
    
    
    /**
     * The dialog is shown only while "EULASIGNED" is false. Accept stores true, so later launches
     * skip the dialog. Reject finishes this activity, so the menu is unusable until the licence is
     * accepted.
     */
    private void checkEULA() {
        SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
        boolean EULAAgreed = settings.getBoolean("EULASIGNED", false);
        
		if (!EULAAgreed){    	
			new AlertDialog.Builder(this)
				.setMessage(readEula())
				.setTitle("End User License Agreement")
				.setPositiveButton("Accept",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
					        SharedPreferences.Editor editor = settings.edit();
					        editor.putBoolean("EULASIGNED", true);
					        editor.commit();
						}
					})
				.setNegativeButton("Reject",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					}).show();
		}
    }
    
	/**
	 * Reads the EULA.txt asset one line at a time and adds '\n' after each line, because readLine
	 * strips line breaks. Returns the builder itself as a CharSequence. If reading throws an
	 * IOException, it returns "" and the dialog shows an empty message.
	 */
	private CharSequence readEula() {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(getAssets().open(
					"EULA.txt")));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = in.readLine()) != null) {
				buffer.append(line).append('\n');
			}
			return buffer;
		} catch (IOException e) {
			return "";
		} finally {
			// Runs on both the success path and the error path. If the asset could not be opened,
			// in is still null, and closeStream ignores it.
			closeStream(in);
		}
	}

	/**
	 * Closes the specified stream.
	 * 
	 * @param stream
	 *            The stream to close.
	 */
	private static void closeStream(Closeable stream) {
		// Null is accepted so callers can close in finally even when opening failed; close errors
		// are swallowed.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}
    
    
	/**
	 * Looks up the player named by the "username" preference (default "Default") and returns that
	 * player's default difficulty. If the manager finds no such player, it falls back to
	 * DIFFICULTY_EASY.
	 */
	private int getDefaultDifficulty() {
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		String username = settings.getString("username", "Default");
		MathsUserManager man = new MathsUserManager();
		MathsUser user = man.getUser(username);
		
		int defaultDifficulty  = MathsGame.DIFFICULTY_EASY;
		if (user != null)
			defaultDifficulty = user.getDefaultDifficulty();
		
		return defaultDifficulty;
	}
	
	/**
	 * Routes by mode. Space blaster receives only the sound flag. Number crunch goes to its own
	 * menu with all four extras. World challenge gets mode and sound but no difficulty or count.
	 * Every other mode goes through the countdown screen with all four extras.
	 */
	private void showGameScreen() {
		
		difficultyMode = getDefaultDifficulty();   	
		
		if (mode.equals(MathsGame.MODE_SPACE_BLASTER) ){
    		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
    		
    		// Counts each space blaster launch in preferences; on the first launch the stored
    		// count goes from 0 to 1.
    		int inc = settings.getInt("SPACEBLASTERPLAYCOUNT", 0);
    		
    		inc = inc + 1;
    		
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putInt("SPACEBLASTERPLAYCOUNT", inc);
    		editor.commit();
    		
    		Intent spaceBlaster = new Intent(Main.this, SpaceBlaster.class);
  			spaceBlaster.putExtra("SOUNDSTATUS", soundOn);
  			startActivity(spaceBlaster);
    		}
  		else if (mode.equals(MathsGame.MODE_NUMBER_CRUNCH) ){
			Intent brainCruncher = new Intent(Main.this, BrainCruncherMenu.class);
  			brainCruncher.putExtra("GAMEMODE", mode);
  			brainCruncher.putExtra("DIFFICULTY", difficultyMode);
  			brainCruncher.putExtra("NUMQUESTIONS", numberOfQuestions);
  			brainCruncher.putExtra("SOUNDSTATUS", soundOn);
  			startActivity(brainCruncher);
			}
		else if(!mode.equals(MathsGame.MODE_WORLD_CHALLENGE)){         		


  			Intent countdown = new Intent(Main.this, CountdownScreen.class);
  			countdown.putExtra("GAMEMODE", mode);
  			countdown.putExtra("DIFFICULTY", difficultyMode);
  			countdown.putExtra("NUMQUESTIONS", numberOfQuestions);
  			countdown.putExtra("SOUNDSTATUS", soundOn);
  			startActivity(countdown);
		}
  		else {
  			Intent wc = new Intent(Main.this, WorldChallengeMenu.class);
  			wc.putExtra("GAMEMODE", mode);
  			wc.putExtra("SOUNDSTATUS", soundOn);
  			startActivity(wc);
  		}
		
	}
    private Menu menu = null;
    
    @Override  
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem m = menu.add(0, 0, 0, "Settings");
		MenuItem m2 = menu.add(0, 1, 4, "Times Table Practice");
		// The sound item's label and icon reflect the saved preference at the time the menu is
		// built.
		if (getSoundStatus())
			menu.add(0, 2, 1, "Turn Sound Off").setIcon(R.drawable.sound);
		else
			menu.add(0, 2, 1, "Turn Sound on").setIcon(R.drawable.soundoff);
		
		m.setIcon(R.drawable.options);
		m2.setIcon(R.drawable.timestableicon);
	    menu.add(0, 3, 2, "Change Player").setIcon(R.drawable.usersicon);
	    
		// Mental Math Master is added only when the TextToSpeech class can be loaded, so id 4 can
		// be absent from the menu.
		if (checkTTSExists()) {
			MenuItem mi2 = menu.add(0, 4, 3, "Mental Math Master");
			mi2.setIcon(R.drawable.mentalmathicon);
		}
		
		MenuItem mi3 = menu.add(0, 5, 5, "Rate this app!");
		mi3.setIcon(R.drawable.rate);
		
		// Kept so that the sound toggle can later replace item 2 in place.
		this.menu = menu;
		
		return true;
	}
 // menu click methods
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final Intent intent;
	    switch (item.getItemId())
	    {
	    case 0: {
	    	intent = new Intent(this, optionQuestions.class);
	    	startActivityForResult(intent, 123);
	    	break;
	    }
	    case 1:
	    	Intent intentMain2 = new Intent(this, TimesTableMasterMenu.class);
	    	startActivityForResult(intentMain2, 789);
	    	break;
	    case 2:
	    	// Because menu items cannot be relabelled through this code, the toggle removes item 2
	    	// and re-adds it with the same id and order, with the opposite label and icon. It uses
	    	// the menu saved in onCreateOptionsMenu, then persists the new state so the next game
	    	// launch and the next app start agree.
	    	if (soundOn) {
	    			soundOn = false;
	    			menu.removeItem(2);
	    			menu.add(0, 2, 1, "Turn Sound On").setIcon(R.drawable.soundoff);
	    			
	    	}
	    	else {
	    			soundOn = true;
	    			menu.removeItem(2);
	    			menu.add(0, 2, 1, "Turn Sound Off").setIcon(R.drawable.sound);
	    	}
	    	saveSoundStatus(soundOn);
	    	break;
		case 3:
			Intent userMenuIntent = new Intent(this, UserMenu.class);
		    startActivityForResult(userMenuIntent, 456);
		    break;
		case 4:
			Intent mmm = new Intent(this, MMMMenu.class);
		    startActivityForResult(mmm, 101112);
			break;
		case 5:
            // Opens the app's store page and at the same time shows a long custom toast: a centred
            // white text view with the rate icon drawn above the text.
            String target = "market://details?id=com.dortatro";
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(target));
            startActivity(marketIntent);
            TextView tv = new TextView(this);
            tv.setBackgroundColor(Color.WHITE);
            tv.setTextColor(Color.BLACK);
            tv.setPadding(10, 10, 10, 10);
            tv.setText("Please rate and +1 this app!  Your support is really appreciated."); 
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

            Drawable img = getBaseContext().getResources().getDrawable(R.drawable.rate);
            
            tv.setCompoundDrawablesWithIntrinsicBounds(null, img,null, null);
            Toast toastView	= new Toast(this);
            toastView.setView(tv);
            toastView.setDuration(Toast.LENGTH_LONG);
            toastView.setGravity(Gravity.CENTER, 0, 0);
            toastView.show();
            break;
	    default:
	    	break;
	    }
	    return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Only the settings result (123) and the player menu result (456) are read, and only when
		// they carry data. Android calls this before onResume, and onResume may then reapply the
		// player's stored background over the one just saved here.
		if (data != null && requestCode == 123){
			numberOfQuestions = data.getExtras().getInt("questions");
		} else if (data != null && requestCode == 456) {
			String bg = data.getExtras().getString("bg");
			Theme.setBg(bg,  theLayout);
	        SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("BGPREF", bg);
	        editor.commit();
		}
	}
	
	private void saveSoundStatus(boolean status) {
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("SOUNDENABLED", status);
		editor.commit();
	}
	
	/**
	 * Sound defaults to on when no preference has been saved yet.
	 */
	private boolean getSoundStatus() {
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		boolean soundStatus = settings.getBoolean("SOUNDENABLED", true);
		return soundStatus;
	}
	
	/**
	 * Uses reflection to test whether the platform has TextToSpeech; a ClassNotFoundException
	 * leaves the result false.
	 */
	private boolean checkTTSExists() {
		boolean ttsExists = false;
		 try {
		     Class.forName("android.speech.tts.TextToSpeech"); 
		     ttsExists = true;
		    }
		 catch (ClassNotFoundException ex) {
		     // class doesn't exist
		 }
		 return ttsExists;
	}
	
	/**
	 * Uses reflection to test whether SlidingDrawer exists. When it is missing, smaller fixed
	 * sizes are applied in code to the logo, subtitle, buttons, version label and table rows. When
	 * it loads, the layout's own sizes are kept.
	 */
	private void checkAPIVersions() {
		boolean usingAPIV3 = false;
		
		try {
		     Class.forName("android.widget.SlidingDrawer");
		}
		 catch (ClassNotFoundException ex) {
			 usingAPIV3 = true;
		 }
		
		if (usingAPIV3) {
			//Text view logo
			TextView obj = (TextView) findViewById(R.id.LogoText);
			obj.setTextSize(TypedValue.COMPLEX_UNIT_PT, 22);
			//Text view sub title
			TextView obj2 = (TextView) findViewById(R.id.SubTitleText);
			obj2.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			//Button size and positions
			Button addSubButton = (Button) findViewById(R.id.buttonAddSubtract);
			addSubButton.setWidth(160);
			Button ImFeelingCleverButton = (Button) findViewById(R.id.buttonImFeelingClever);
			ImFeelingCleverButton.setWidth(160);
			Button WorldChallengeButton = (Button) findViewById(R.id.buttonWorldChallenge);
			WorldChallengeButton.setWidth(320);
			
			Button addSubButton2 = (Button) findViewById(R.id.buttonAddSubtract);
			addSubButton2.setHeight(70);
			Button ImFeelingCleverButton2 = (Button) findViewById(R.id.buttonImFeelingClever);
			ImFeelingCleverButton2.setHeight(70);
			Button WorldChallengeButton2 = (Button) findViewById(R.id.buttonWorldChallenge);
			WorldChallengeButton2.setHeight(70);
			Button MultDivideButton = (Button) findViewById(R.id.buttonMultDivide);
			MultDivideButton.setHeight(70);
			Button BrainCrunchButton = (Button) findViewById(R.id.buttonCruncher);
			BrainCrunchButton.setHeight(70);
			//Button text size
			Button addSubButton3 = (Button) findViewById(R.id.buttonAddSubtract);
			addSubButton3.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
			Button multDivButton = (Button) findViewById(R.id.buttonMultDivide);
			multDivButton.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
			Button ImFeelingCleverButton3 = (Button) findViewById(R.id.buttonImFeelingClever);
			ImFeelingCleverButton3.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
			Button WorldChallengeButton3 = (Button) findViewById(R.id.buttonWorldChallenge);
			WorldChallengeButton3.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
			Button BrainCrunchButton3 = (Button) findViewById(R.id.buttonCruncher);
			BrainCrunchButton3.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
			//Version text
			TextView versionText = (TextView) findViewById(R.id.MainmenuVersionView);
			versionText.setPadding(27, 0, 0, 0);
			//Platform layout adjustments
			TableRow TR = (TableRow) findViewById(R.id.TableRow01);
			TR.setPadding(0, 11, 0, 0);
			TableRow TR2 = (TableRow) findViewById(R.id.TableRow02);
			TR2.setPadding(0, 5, 0, 0);
		}
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to the menu, so the version label always shows the player currently
		// named in preferences.
		super.onResume();
		//setup text view
		TextView versionView = (TextView) findViewById(R.id.MainmenuVersionView);
        
        SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		String username = settings.getString("username", "Default");
		versionView.setText("v" + Double.toString(MathsGame.APP_VERSION)+ " - " + username);
		
		//Load persistent user preference
		MathsUserManager man = new MathsUserManager();
		MathsUser user = man.getUser(username);
		
		// If the player exists, their background is applied and their unlock flags, default
		// difficulty and background are copied into preferences for other screens to read. If not,
		// the preferences are left unchanged.
		if (user != null) {
			String bg = user.getBackgroundPreference();
			Theme.setBg(bg, theLayout);
		
			boolean mediumUnlocked = user.isMediumUnlocked();
			boolean hardUnlocked = user.isHardUnlocked();
			int defaultDifficulty = user.getDefaultDifficulty();
					
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("HARDUNLOCKED", hardUnlocked);
			editor.putBoolean("MEDIUMUNLOCKED", mediumUnlocked);
			editor.putInt("DIFFICULTY", defaultDifficulty);
			editor.putString("BGPREF", bg);
			editor.commit();
		}
		
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    AudioManager mAudioManager;
	    mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	    // Volume keys change the music stream and show the volume UI, so in-game sound follows the
	    // keys even when nothing is playing. Back closes the menu directly. Returning true stops
	    // the default handling.
	    switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
		    	finish();
		        return true;
	    }
	 return false;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    AudioManager mAudioManager;
	    mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    
	    // ADJUST_SAME leaves the volume as it is and only shows the volume panel again on key
	    // release. Back is consumed here because onKeyDown already finished the activity.
	    switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
		    	return true;
	    }
	 return false;
	}    
}
