/*
 * Tests the Main activity under Robolectric: the licence dialog, the player shown and copied into
 * preferences on start, the options screen opened from the menu, sound toggling, the store links,
 * the upgrade screen and the volume keys. Every test shares the "MathsWorkout.prefs" file and the
 * player list saved by MathsUserManager. Most tests first call TestHost.acceptEula, which builds
 * Main once and accepts its dialog. Results travel back as Android delivers them: the test builds
 * the activity Main started from its intent, then passes that activity's result intent to Main
 * with receiveResult.
 */
package com.dortatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dortatro.model.BrainCruncherGame;
import com.dortatro.model.MathsGame;
import com.dortatro.model.MathsUser;
import com.dortatro.model.MathsUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * The Robolectric application context, used to reach the same preferences file the app reads.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs() {
		return context.getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
	}

	/**
	 * The licence must be accepted before Main is built, or this Main would show the dialog as
	 * well.
	 */
	private Main startMain() {
		TestHost.acceptEula(context);
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void eulaShowsUntilAccepted_andRejectCloses() {
		// Preferences are still empty here, so this Main shows the licence dialog.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(eula).getMessage().toString().contains("Licen"));
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper, so the EULASIGNED flag is written
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getBoolean("EULASIGNED", false));
		// After the reset, getLatestDialog returns null unless the next Main opens a new dialog.
		ShadowDialog.reset();
		Robolectric.buildActivity(Main.class).setup();
		assertNull(ShadowDialog.getLatestDialog());

		// Clearing the preferences returns to the first-start state, so the dialog appears again
		// and can be rejected.
		prefs().edit().clear().commit();
		Main rejected = Robolectric.buildActivity(Main.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rejected.isFinishing());
		// Rejecting finishes only the Main that showed that dialog, not the earlier one.
		assertFalse(main.isFinishing());
	}

	@Test
	public void resumeShowsPlayerAndCopiesHisSettings() {
		// Saves a player with background "4", medium unlocked and medium as default, then makes
		// that player current through the "username" preference.
		MathsUserManager man = new MathsUserManager();
		MathsUser ann = new MathsUser("Ann");
		ann.setBackgroundPreference("4");
		ann.setMediumUnlocked(true);
		ann.setDefaultDifficulty(MathsGame.DIFFICULTY_MEDIUM);
		man.addNewUser(ann);
		man.saveUsers();
		prefs().edit().putString("username", "Ann").commit();

		// On start, Main adds the player's name to the version label and copies the player's
		// settings into preferences.
		Main main = startMain();
		assertEquals("v1.5 - Ann", ((TextView) main.findViewById(R.id.MainmenuVersionView)).getText().toString());
		assertEquals("4", prefs().getString("BGPREF", null));
		assertTrue(prefs().getBoolean("MEDIUMUNLOCKED", false));
		// The default of true shows that Main really wrote false for the locked hard level and did
		// not just leave the key missing.
		assertFalse(prefs().getBoolean("HARDUNLOCKED", true));
		assertEquals(MathsGame.DIFFICULTY_MEDIUM, prefs().getInt("DIFFICULTY", 0));
		// Background "4" maps to the drawable bg4.
		assertEquals(R.drawable.bg4, shadowOf(main.findViewById(R.id.MainLayout).getBackground()).getCreatedFromResId());
	}

	@Test
	public void settingsChooseQuestionsDifficultyAndKeypad() {
		Main main = startMain();
		main.findViewById(R.id.TestView).performClick();
		// Menu item 0 starts optionQuestions for a result.
		shadowOf(main).clickMenuItem(0);
		Intent options = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(optionQuestions.class.getName(), options.getComponent().getClassName());

		optionQuestions screen = Robolectric.buildActivity(optionQuestions.class, options).setup().get();
		RadioButton medium = screen.findViewById(R.id.difficultyMediumRadio);
		// Medium is still locked, so the click leaves easy checked and shows a dialog that starts
		// with "LOCKED!".
		medium.performClick();
		assertTrue(((RadioButton) screen.findViewById(R.id.difficultyEasyRadio)).isChecked());
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("LOCKED!"));
		// The keypad choice is saved at once on the "Default" player as keypad 2, while the
		// difficulty stays easy.
		screen.findViewById(R.id.payTypeCalculator).performClick();
		assertEquals(2, new MathsUserManager().getUser("Default").getKeypad());
		assertEquals(MathsGame.DIFFICULTY_EASY, new MathsUserManager().getUser("Default").getDefaultDifficulty());

		prefs().edit().putBoolean("MEDIUMUNLOCKED", true).commit();
		// The screen is built again after the unlock flag is set; then choosing medium is kept and
		// saved.
		screen = Robolectric.buildActivity(optionQuestions.class, options).setup().get();
		((RadioButton) screen.findViewById(R.id.difficultyMediumRadio)).performClick();
		assertEquals(MathsGame.DIFFICULTY_MEDIUM, new MathsUserManager().getUser("Default").getDefaultDifficulty());

		// Choosing 10 questions closes the screen; its result, once given to Main, sets the extras
		// of the next workout Main starts.
		screen.findViewById(R.id.button10Questions).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(main).receiveResult(options, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		main.findViewById(R.id.buttonAddSubtract).performClick();
		Intent workout = shadowOf(main).getNextStartedActivity();
		assertEquals(10, workout.getIntExtra("NUMQUESTIONS", 0));
		assertEquals(MathsGame.DIFFICULTY_MEDIUM, workout.getIntExtra("DIFFICULTY", 0));
	}

	@Test
	public void soundToggleAndRate() {
		// The controller is created before acceptEula builds its own Main; only setup creates this
		// activity.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class);
		TestHost.acceptEula(context);
		Main main = controller.setup().get();
		main.findViewById(R.id.TestView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Menu item 2 toggles sound: the first click writes false and turns the item into "Turn
		// Sound On" with the soundoff icon, and the second click reverses both.
		shadowOf(main).clickMenuItem(2);
		assertFalse(prefs().getBoolean("SOUNDENABLED", true));
		assertEquals("Turn Sound On", shadowOf(main).getOptionsMenu().findItem(2).getTitle().toString());
		assertEquals(R.drawable.soundoff, shadowOf(shadowOf(main).getOptionsMenu().findItem(2).getIcon()).getCreatedFromResId());
		shadowOf(main).clickMenuItem(2);
		assertTrue(prefs().getBoolean("SOUNDENABLED", false));
		assertEquals("Turn Sound Off", shadowOf(main).getOptionsMenu().findItem(2).getTitle().toString());

		// Item id 5 is sent straight to onOptionsItemSelected; it starts a store intent for this
		// package and shows a toast.
		main.onOptionsItemSelected(new RoboMenuItem(5));
		assertEquals("market://details?id=com.dortatro", shadowOf(main).getNextStartedActivity().getDataString());
		assertNotNull(ShadowToast.getLatestToast());
	}

	@Test
	public void upgradeOpensStoreOrCloses() {
		// A correct, easy BrainCruncherGame end screen, whose Home button leads to the Upgrade
		// screen.
		Intent done = new Intent(context, BrainCrunchComplete.class).putExtra("CORRECT", true)
				.putExtra("GAME", new BrainCruncherGame(MathsGame.DIFFICULTY_EASY));
		BrainCrunchComplete complete = Robolectric.buildActivity(BrainCrunchComplete.class, done).setup().get();
		complete.findViewById(R.id.buttonHome).performClick();
		Upgrade upgrade = Robolectric.buildActivity(Upgrade.class, shadowOf(complete).getNextStartedActivity()).setup().get();
		upgrade.findViewById(R.id.buttonUpgrade).performClick();
		// The Upgrade button opens the store page of the other package, and No Thanks closes the
		// screen.
		assertEquals("market://details?id=net.mathsworkout", shadowOf(upgrade).getNextStartedActivity().getDataString());
		upgrade.findViewById(R.id.buttonNoThanks).performClick();
		assertTrue(upgrade.isFinishing());
	}

	@Test
	public void volumeKeysDriveTheMusicStream() {
		Main main = startMain();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// From volume 5, one up key gives 6 and is reported as handled, then two down keys give 4,
		// so each key moves the music stream by one step.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
