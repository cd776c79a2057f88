/*
 * An Android activity that picks a game variant and layout from the screen's pixel size, puts a
 * Panel drawing the game into the layout, and forwards keypad presses to the game. The game gets
 * this activity, a UI-thread Handler and the text view, so it can call back into it. changeViews
 * swaps the keypad area for Submit Score and Home buttons. Score entry runs as a sub-activity
 * whose RESULT_OK turns Submit into a Top 50 link. The sound setting lives in SharedPreferences.
 * It is read at creation and when the menu is built, and written when it is toggled.
 */
package com.dortatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortatro.model.visual.Panel;
import com.dortatro.model.visual.VisualMathsGame;
import com.dortatro.model.visual.VisualMathsGameLarge;
import com.dortatro.model.visual.VisualMathsGameNormal;
import com.dortatro.model.visual.VisualMathsGameSmall;
import com.dortatro.model.visual.VisualMathsGameXLarge;

public class SpaceBlaster extends Activity {
	private VisualMathsGame game;

	private Handler guiThread;

	private boolean soundOn;

	private Menu menu;

	/**
	 * Stays false until the score entry activity returns RESULT_OK. The Home button checks it to
	 * decide whether to ask before leaving.
	 */
	private boolean scoreSubmitted = false;

	/**
	 * Shared with the game through setTextEntryView. unPauseGame clears it when play resumes.
	 */
	TextView textEntry = null;

	/**
	 * Only assigned in changeViews. onActivityResult dereferences it, so a score result must
	 * arrive after changeViews has run.
	 */
	private Button submitScoreButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// These are raw pixels in the current orientation. The branches below test exact sizes, so
		// an unlisted size falls through to a later, looser branch.
		Display display = getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();

		// pick the game variant matching the screen size
		if (w == 320 && h == 480) {
			game = new VisualMathsGameNormal();
		} else if (w == 240 && h == 320) {
			game = new VisualMathsGameSmall();
		} else if (w == 480 && h >= 800) {
			// Worked cases: 480x854 picks Large; 800x1280 and 720x1280 pick XLarge; 1080x1920
			// fails both height caps and still picks XLarge through the w>=540 branch; 480x640
			// falls to Normal. The larger variants take height first, then width.
			game = new VisualMathsGameLarge(h, w);
		} else if (w >= 800 && h >= 1200 && h <= 1280) {
			game = new VisualMathsGameXLarge(h, w);
		} else if (w >= 720 && h >= 1000 && h <= 1280) {
			game = new VisualMathsGameXLarge(h, w);
		} else if (w >= 540 && h >= 960) {
			game = new VisualMathsGameXLarge(h, w);
		} else {
			game = new VisualMathsGameNormal();
		}
		// Created on the UI thread inside onCreate, so work the game posts to it runs on that
		// thread.
		guiThread = new Handler();
		game.setGUIThread(guiThread);
		game.setActivity(this);

		// Without a saved preference this is true, so sound starts on.
		game.setSoundOn(getSoundStatus());

		// The layout test differs from the variant test. A 540x960 screen gets spaceblaster3, but
		// 600x1024 picks XLarge and the default spaceblaster layout.
		if (w >= 720 && h >= 1000 && h <= 1280) {
			setContentView(R.layout.spaceblaster2);
		} else if (w == 540 && h == 960) {
			setContentView(R.layout.spaceblaster3);
		} else {
			setContentView(R.layout.spaceblaster);
		}
		// Must follow setContentView, because getAd looks up the ad view in the chosen layout.
		getAd();

		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout01);
		Panel panel = new Panel(this, game);
		layout.addView(panel);

		textEntry = (TextView) findViewById(R.id.TextView01);

		game.setTextEntryView(textEntry);

		// bind keypad buttons to events:
		Button bcl = (Button) findViewById(R.id.ButtonCL);
		// Clear sends code 99 and digits send 0 to 9. Every key also calls unPauseGame, so any
		// press resumes a paused game.
		bcl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				game.buttonPressed(99);
				unPauseGame();
			}
		});

		Button b0 = (Button) findViewById(R.id.Button0);
		b0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				game.buttonPressed(0);
				unPauseGame();
			}
		});

		Button b1 = (Button) findViewById(R.id.Button01);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				game.buttonPressed(1);
				unPauseGame();
			}
		});

		Button b2 = (Button) findViewById(R.id.Button02);
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				game.buttonPressed(2);
				unPauseGame();
			}
		});

		Button b3 = (Button) findViewById(R.id.Button03);
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				game.buttonPressed(3);
				unPauseGame();
			}
		});

		Button b4 = (Button) findViewById(R.id.Button04);
		b4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				game.buttonPressed(4);
				unPauseGame();
			}
		});

		Button b5 = (Button) findViewById(R.id.Button05);
		b5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				game.buttonPressed(5);
				unPauseGame();
			}
		});

		Button b6 = (Button) findViewById(R.id.Button06);
		b6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				game.buttonPressed(6);
				unPauseGame();
			}
		});

		Button b7 = (Button) findViewById(R.id.Button07);
		b7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				game.buttonPressed(7);
				unPauseGame();
			}
		});

		Button b8 = (Button) findViewById(R.id.Button08);
		b8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				game.buttonPressed(8);
				unPauseGame();
			}
		});

		Button b9 = (Button) findViewById(R.id.Button09);
		b9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				game.buttonPressed(9);
				unPauseGame();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Nothing here unpauses on return. Play resumes only through the keypad or the Pause and
		// Top 50 menu items.
		game.setPaused(true);
	}

	/**
	 * If paused, it sends the clear code and empties the text view, which drops any partly typed
	 * answer, then resumes. If not paused, it does nothing.
	 */
	public void unPauseGame() {
		if (game.isPaused()) {
			// if user presses keypad then resume game.
			game.buttonPressed(99);
			textEntry.setText("");
			game.setPaused(false);
		}
	}

	/**
	 * Replaces everything in LinearLayout02 with two buttons: Submit Score at index 0, then Home.
	 * The final score is captured so the click listener can pass it on.
	 */
	public void changeViews(final int score) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout02);
		layout.removeAllViews();

		// if submit score button clicked, then save.
		submitScoreButton = new Button(getApplicationContext());
		submitScoreButton.setText("Submit Score");
		submitScoreButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		submitScoreButton.setFocusable(true);
		submitScoreButton.setClickable(true);
		submitScoreButton.setOnClickListener(new View.OnClickListener() {
			// launch submit score dialog
			public void onClick(View v) {
				Intent i = new Intent(SpaceBlaster.this,
						SpaceBlasterScoreNameEntryDialog.class);
				// pass score as a parameter
				i.putExtra("SCORE", score);
				// Request code 12345 is the one onActivityResult checks for.
				startActivityForResult(i, 12345);
			}
		});
		submitScoreButton.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(submitScoreButton, 0);

		Button homeButton = new Button(this);
		homeButton.setText("Home");
		homeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// check if they have submitted their score if they have not,
				// ask.
				if (!scoreSubmitted) {
					// "No" has a null listener, so the dialog only closes and the activity stays
					// open.
					new AlertDialog.Builder(SpaceBlaster.this).setIcon(
							android.R.drawable.ic_dialog_alert).setTitle(
							"Confirm").setMessage(
							"You have not submitted your score. Continue to home screen?").setPositiveButton(
							"Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// do nagging
									upgradeNag();
									// startActivity is queued before finish, so any Upgrade screen
									// opens while this activity closes.
									finish();
								}
							}).setNegativeButton("No", null).show();

				} else {
					// do nagging
					upgradeNag();
					finish();
				}
			}
		});
		homeButton.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(homeButton);
		layout.setBackgroundColor(Color.BLACK);

		{
			// Assumes the parent is a LinearLayout; any other parent type makes this cast throw.
			LinearLayout parentLayout = (LinearLayout) layout.getParent();
			parentLayout.setGravity(Gravity.CENTER);
			parentLayout.setBackgroundColor(Color.BLACK);

		}

	}

	/**
	 * Screens under 800 px tall always open Upgrade. On taller screens, Math.round(random*10)
	 * gives 0 to 10, and only 5 triggers. That happens for random in [0.45, 0.55), about 10%; for
	 * example 0.47 gives 4.7, which rounds to 5.
	 */
	protected void upgradeNag() {
		Display display = getWindowManager().getDefaultDisplay();
		int h = display.getHeight();

		if (h >= 800) {

			// only nag about 10% of the time.
			int mathRandom = (int) Math.round(Math.random() * 10);

			if (mathRandom == 5) {
				Intent i = new Intent(this, Upgrade.class);
				startActivity(i);

			}
		} else {
			Intent i = new Intent(this, Upgrade.class);
			startActivity(i);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only success matters. On cancel or any other result, the button keeps offering Submit
		// Score.
		if (requestCode == 12345) {
			if (resultCode == RESULT_OK) {
				scoreSubmitted = true;

				// The same button is reused, and its listener is replaced so it opens the Top 50
				// list.
				submitScoreButton.setText("Top 50");
				submitScoreButton
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent i = new Intent(SpaceBlaster.this,
										SpaceBlasterTop50Scores.class);
								startActivity(i);
							}
						});
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so onOptionsItemSelected can swap the sound item.
		this.menu = menu;
		// Item ids 0 to 3 match the switch cases below. The sound item's order of 1 places it
		// before Top 50 and Pause.
		MenuItem m = menu.add(Menu.NONE, 0, Menu.NONE, "About Math Blaster");
		m.setIcon(R.drawable.info);
		m = menu.add(Menu.NONE, 1, 2, "Todays Top 50");
		m.setIcon(R.drawable.info);
		m = menu.add(Menu.NONE, 2, 3, "Pause");
		m.setIcon(R.drawable.info);

		// The sound item's title and icon come from the stored preference, not the soundOn field.
		if (getSoundStatus()) {
			m = menu.add(Menu.NONE, 3, 1, "Turn Sound Off");
			m.setIcon(R.drawable.sound);

		} else {
			m = menu.add(Menu.NONE, 3, 1, "Turn Sound on");
			m.setIcon(R.drawable.soundoff);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// about
			String dialogMessage = "Math Blaster"
					+ "\n\n"
					+ "Math Blaster is a fun way to keep healthy. You are given questions to answer as fast as possible.  You then have the opportunity to submit your score to find out how you rank in the world.  You should play daily to keep your wits and brain cells flowing!"
					+ "\n";

			dialogMessage += "\n"
					+ "Game Rules"
					+ "\n\n"
					+ "The rules are simple, be as quick and accurate as you can. The difficulty of the questions will increase as you progress through the game."
					+ "\n";

			dialogMessage += "\n"
					+ "What's in it for me?"
					+ "\n\n"
					+ "You'll get the fame and glory of your name appearing on all Android devices world wide and most importantly you'll keep your mind healthy in the process."
					+ "\n";

			dialogMessage += "\n"
					+ "How comes my score is reset, its not even the end of the day?"
					+ "\n\n"
					+ "A day in Maths Blaster is calculated by GMT (Greenwich Mean Time) and scores are reset each midnight GMT. That means if you live in New York, the end of the Math Blaster Challenge day will be GMT -5, or 7:00pm.  If you are in France, it will be GMT +1, or 1:00AM."
					+ "\n";

			dialogMessage += "\n"
					+ "Do you collect any data about me?"
					+ "\n\n"
					+ "No way, NEVER! We will never collect personal data about you from your device. The only data we use is when you submit your score.  Your device ID is sent to our secure server in the UK to identify your score record.  We do not use this ID except to work out your rank and update your score each time you play the game."
					+ "\n";

			new AlertDialog.Builder(this).setMessage(dialogMessage)
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).show();
			break;
		case 1:
			// Toggles pause before opening Top 50, so a game already paused is resumed underneath.
			if (game.isPaused()) {
				game.setPaused(false);

			} else {
				game.setPaused(true);
			}
			// show top 50
			Intent i = new Intent(this, SpaceBlasterTop50Scores.class);
			startActivity(i);
			break;

		case 2:
			if (game.isPaused()) {
				game.setPaused(false);

			} else {
				game.setPaused(true);
			}
			break;
		case 3:
			// toggle sound on and off.
			if (getSoundStatus()) {
				soundOn = false;
				game.setSoundOn(soundOn);
				menu.removeItem(3);
				menu.add(Menu.NONE, 3, 1, "Turn Sound On").setIcon(
						R.drawable.soundoff);
			} else {
				soundOn = true;
				game.setSoundOn(soundOn);
				menu.removeItem(3);
				menu.add(Menu.NONE, 3, 1, "Turn Sound Off").setIcon(
						R.drawable.sound);
			}

			// commit writes synchronously, so the next getSoundStatus call sees the new value.
			saveSoundStatus(soundOn);

			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Reads SOUNDENABLED from the private MathsWorkout.prefs file, defaulting to true when it has
	 * never been saved.
	 */
	private boolean getSoundStatus() {
		SharedPreferences settings = getSharedPreferences(
				"MathsWorkout.prefs", MODE_PRIVATE);
		return settings.getBoolean("SOUNDENABLED", true);
	}

	private void saveSoundStatus(boolean status) {
		SharedPreferences settings = getSharedPreferences(
				"MathsWorkout.prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("SOUNDENABLED", status);
		editor.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys adjust the music stream and show the volume UI. Back finishes at once,
		// skipping the unsubmitted-score prompt that Home shows. Other keys return false so
		// default handling runs.
		boolean consumed = false;

		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			return consumed;
		}

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// ADJUST_SAME only shows the volume UI. Back is consumed on key up too, so only onKeyDown
		// acts on it. Other keys return false.
		boolean consumed = false;

		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			return consumed;
		}

		return true;
	}

	/**
	 * Loads an ad only on screens at least 800 px tall. The layout chosen for those screens must
	 * contain R.id.ad, or adView is null.
	 */
	private void getAd() {
		Display display = getWindowManager().getDefaultDisplay();
		int h = display.getHeight();

		if (h >= 800) {
			// Look up the AdView as a resource and load a request.
			AdView adView = (AdView) this.findViewById(R.id.ad);
			adView.loadAd(new AdRequest());
		}

	}
}
