/*
 * Drives the Brain Cruncher screens through Robolectric in the order a player meets them: Main,
 * the menu, the game screen, the entry screen, the result screen and the review. Each step takes
 * the intent the previous activity started. The tests check the Medium lock, the steps shown, how
 * answers are judged and the unlock after three wins. Unlock state lives in the
 * "MathsWorkout.prefs" shared preferences.
 */
package com.dortatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dortatro.model.BrainCruncherGame;
import com.dortatro.model.BrainCruncherQuestion;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BrainCruncherTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		TestHost.acceptEula(context);
		TestHost.registerSounds();
	}

	/**
	 * Fails the test unless the activity started another one.
	 */
	private Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	/**
	 * Indexed by digit, so KEYS[c - '0'] gives the button for a typed character.
	 */
	private static final int[] KEYS = {R.id.Button0, R.id.Button01, R.id.Button02, R.id.Button03,
			R.id.Button04, R.id.Button05, R.id.Button06, R.id.Button07, R.id.Button08, R.id.Button09};

	/**
	 * Returns the controller rather than the activity so that a test can pause and resume the
	 * menu.
	 */
	private ActivityController<BrainCruncherMenu> menuController() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.buttonCruncher).performClick();
		Intent i = next(main);
		assertEquals(BrainCruncherMenu.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(BrainCruncherMenu.class, i).setup();
	}

	private BrainCruncherMenu openMenu() {
		return menuController().get();
	}

	private Intent start(BrainCruncherMenu menu, int radio) {
		menu.findViewById(radio).performClick();
		menu.findViewById(R.id.buttonStartBrainCrunch).performClick();
		return next(menu);
	}

	/** Plays the menu's game at Low pressure and returns the entry screen's intent. */
	private Intent play(ArrayList<String> shown) {
		return play(shown, null);
	}

	private Intent play(ArrayList<String> shown, Activity[] screenOut) {
		Intent i = start(openMenu(), R.id.difficultyLowPressure);
		Activity screen = Robolectric.buildActivity(BrainCruncherGameScreen.class, i).setup().get();
		TextView t = (TextView) screen.findViewById(R.id.questionText);
		Intent entry;
		// Records one text per 4 second advance of the main looper, until the screen starts the
		// entry activity. The test below needs exactly one new text per advance.
		while ((entry = shadowOf(screen).getNextStartedActivity()) == null) {
			shown.add(t.getText().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		}
		if (screenOut != null) screenOut[0] = screen;
		return entry;
	}

	/**
	 * Builds a fresh entry screen from the intent each time, so the same game can be answered more
	 * than once. Each key press is followed by a 50 ms looper advance.
	 */
	private Activity type(Intent entry, String digits) {
		Activity a = Robolectric.buildActivity(BrainCrunchEntryScreen.class, entry).setup().get();
		for (char c : digits.toCharArray()) {
			a.findViewById(KEYS[c - '0']).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return a;
	}

	@Test
	public void menuLocksMediumUntilUnlocked() {
		ActivityController<BrainCruncherMenu> c = menuController();
		// Without the unlock, choosing Medium shows a "LOCKED!" dialog and still starts a game at
		// difficulty 1.
		Intent i = start(c.get(), R.id.difficultyMedPressure);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("LOCKED!"));
		assertEquals(BrainCruncherGameScreen.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("DIFFICULTY", 0));

		context.getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE).edit().putBoolean("BCMEDIUMUNLOCKED", true).commit();
		// Pausing and resuming makes the menu pick up the preference that was just written.
		c.pause().resume();
		assertEquals(2, start(c.get(), R.id.difficultyMedPressure).getIntExtra("DIFFICULTY", 0));
	}

	@Test
	public void gameScreenShowsEachStepThenAsksForTheAnswer() {
		ArrayList<String> shown = new ArrayList<String>();
		Activity[] screen = new Activity[1];
		Intent entry = play(shown, screen);
		// The game screen finishes itself when it hands over to the entry screen.
		assertTrue(screen[0].isFinishing());
		assertEquals(BrainCrunchEntryScreen.class.getName(), entry.getComponent().getClassName());
		BrainCruncherGame game = (BrainCruncherGame) entry.getSerializableExtra("GAME");
		ArrayList<BrainCruncherQuestion> qs = game.getQuestions();
		assertEquals("Starting number: " + game.getInitialSeed(), shown.get(0));
		// One text for the starting number plus one for each step.
		assertEquals(qs.size() + 1, shown.size());
		for (int k = 0; k < qs.size(); k++) {
			assertEquals(qs.get(k).getQuestionText(), shown.get(k + 1));
		}
		assertEquals(qs.get(qs.size() - 1).getAnswer(), entry.getIntExtra("ANSWER", -1));
		assertEquals(qs.size(), entry.getIntExtra("NUMQUESTIONS", 0));
	}

	@Test
	public void entryScreenJudgesTheAnswerAndReviewListsTheChain() {
		Intent entry = play(new ArrayList<String>());
		String answer = Integer.toString(entry.getIntExtra("ANSWER", -1));
		Intent done = next(type(entry, answer));
		assertEquals(BrainCrunchComplete.class.getName(), done.getComponent().getClassName());
		assertTrue(done.getBooleanExtra("CORRECT", false));

		// Swaps a leading 9 for 1 and anything else for 9, so the guess is always wrong; for
		// example, "24" becomes "94" and is typed as "949494".
		String wrong = (answer.charAt(0) == '9' ? "1" : "9") + answer.substring(1);
		done = next(type(entry, wrong + wrong + wrong));
		assertFalse(done.getBooleanExtra("CORRECT", true));

		Activity complete = Robolectric.buildActivity(BrainCrunchComplete.class, done).setup().get();
		complete.findViewById(R.id.buttonReview).performClick();
		// The review comes from the result screen of the wrong-answer game, and it still lists the
		// whole chain.
		Activity review = Robolectric.buildActivity(BrainCrunchAnswerReview.class, next(complete)).setup().get();
		String text = ((TextView) review.findViewById(R.id.commentText)).getText().toString();
		BrainCruncherGame game = (BrainCruncherGame) entry.getSerializableExtra("GAME");
		assertTrue(text.contains("Starting Number: " + game.getInitialSeed()));
		for (BrainCruncherQuestion q : game.getQuestions()) {
			assertTrue(text.contains(q.getQuestionText() + " = " + q.getAnswer()));
		}
		assertTrue(text.contains("Final Answer: " + answer));
	}

	@Test
	public void threeLowWinsUnlockMedium() {
		for (int k = 0; k < 3; k++) {
			Intent entry = play(new ArrayList<String>());
			Intent done = next(type(entry, Integer.toString(entry.getIntExtra("ANSWER", -1))));
			// The flag is still unset each time the result screen has not yet been built, so the
			// unlock is only recorded once the third win's result screen is set up.
			assertFalse(context.getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE).getBoolean("BCMEDIUMUNLOCKED", false));
			Robolectric.buildActivity(BrainCrunchComplete.class, done).setup();
		}
		assertTrue(context.getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE).getBoolean("BCMEDIUMUNLOCKED", false));
		// A fresh menu now starts Medium at difficulty 2 with no lock.
		assertEquals(2, start(openMenu(), R.id.difficultyMedPressure).getIntExtra("DIFFICULTY", 0));
	}
}
