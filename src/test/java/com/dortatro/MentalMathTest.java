/*
 * Tests the Mental Math Master flow: the menu that Main's item 4 opens, the speech-data check
 * whose result enables or disables Start, the locks on the medium and hard pressure levels, a
 * whole spoken game, and the time limits at which EndOfQScreen unlocks levels. It uses helpers
 * statically imported from WorkoutsTest, such as build, countDown, type, answer, wrong, text and
 * idle. Before each test the licence is accepted and every raw sound is registered, so
 * MediaPlayer.create can return a player.
 */
package com.dortatro;

import static com.dortatro.WorkoutsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.RadioButton;

import com.dortatro.model.MathsGame;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MentalMathTest {
	private Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the app uses for its unlock flags.
	 */
	private SharedPreferences prefs = context.getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);

	@Before
	public void setUp() {
		TestHost.acceptEula(context);
		TestHost.registerSounds();
	}

	/** Main's menu item Mental Math Master. */
	private MMMMenu openMenu() {
		// A new Main is built for each call, and menu item 4 starts MMMMenu for a result.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(4);
		return build(MMMMenu.class, shadowOf(main).getNextStartedActivityForResult().intent);
	}

	private static String lastMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void openingTheMenuChecksSpeechDataAndItsResultGatesStart() {
		MMMMenu menu = openMenu();
		// As soon as it opens, the menu starts a text-to-speech data check with request code 987.
		ShadowActivity.IntentForResult check = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		assertEquals(987, check.requestCode);
		// Takes the check's launch off the plain started-activity queue, so the next read returns
		// the intent the dialog starts.
		shadowOf(menu).getNextStartedActivity();

		// A failed check disables Start and shows "Missing Component"; its positive button opens
		// the system settings once the looper has run.
		shadowOf(menu).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertFalse(menu.findViewById(R.id.buttonStartBrainCrunch).isEnabled());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Missing Component", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());

		shadowOf(menu).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		assertTrue(menu.findViewById(R.id.buttonStartBrainCrunch).isEnabled());
	}

	@Test
	public void mediumAndHardStayLockedUntilTheirFlagsAreSet() {
		MMMMenu menu = openMenu();
		// While locked, both higher levels fall back to easy, and the dialog names the condition:
		// easy in 40 seconds unlocks medium, and medium in 55 seconds unlocks hard.
		RadioButton easy = (RadioButton) menu.findViewById(R.id.difficultyLowPressure);
		menu.findViewById(R.id.difficultyMedPressure).performClick();
		assertTrue(easy.isChecked() && lastMessage().contains("Easy level in 40 seconds"));
		menu.findViewById(R.id.difficultyHighPressure).performClick();
		assertTrue(easy.isChecked() && lastMessage().contains("Medium level in 55 seconds"));

		// With both flags set, a newly opened menu keeps each higher level checked.
		prefs.edit().putBoolean("MATHMASTERMEDIUMUNLOCKED", true).putBoolean("MATHMASTERHARDUNLOCKED", true).commit();
		menu = openMenu();
		for (int id : new int[] { R.id.difficultyMedPressure, R.id.difficultyHighPressure }) {
			menu.findViewById(id).performClick();
			assertTrue(((RadioButton) menu.findViewById(id)).isChecked());
		}
	}

	@Test
	public void questionsAreSpokenRepeatedShownAndAFastEasyRunUnlocksMedium() {
		MMMMenu menu = openMenu();
		// Takes away the check intent, so the next read is the countdown screen that Start
		// launches.
		shadowOf(menu).getNextStartedActivity();
		menu.findViewById(R.id.buttonStartBrainCrunch).performClick();
		MMMGameScreen game = build(MMMGameScreen.class, countDown(MMMCountdownScreen.class, shadowOf(menu).getNextStartedActivity()));
		assertEquals("Listen", text(game, R.id.instructions));

		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Calling onInit with SUCCESS by hand starts the first spoken question, for example "What
		// is 7 plus 5?".
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		String spoken = tts.getLastSpokenText();
		assertTrue(spoken, spoken.matches("What is \\d+ (plus|minus|times|divided by) \\d+\\?"));
		idle(10);
		assertEquals("Repeat", text(game, R.id.instructions));

		// The first wrong answer speaks the same question again; the second shows it in writing
		// with a symbol, such as "7 + 5", with the same answer.
		type(game, wrong(answer(spoken)));
		assertEquals(2, tts.getSpokenTextList().size());
		assertEquals(spoken, tts.getLastSpokenText());
		type(game, wrong(answer(spoken)));
		String written = text(game, R.id.instructions);
		assertTrue(written, written.matches("\\d+ [-+x÷] \\d+"));
		assertEquals(answer(spoken), answer(written));

		// A right answer moves on to a new spoken question and resets the instruction to "Repeat".
		type(game, answer(spoken));
		assertEquals(4, tts.getSpokenTextList().size());
		assertEquals("Repeat", text(game, R.id.instructions));
		// Answers each last spoken question until the game finishes; the total of spoken texts is
		// then checked against 12.
		while (!game.isFinishing())
			type(game, answer(tts.getLastSpokenText()));
		assertEquals(12, tts.getSpokenTextList().size());

		Intent end = shadowOf(game).getNextStartedActivity();
		// Only the two wrong entries count as wrong attempts.
		assertEquals(2, end.getIntExtra("WRONGATTEMPTS", -1));
		// The looper clock moved very little in this run, so finishing easy unlocks medium but not
		// hard.
		build(EndOfQScreen.class, end);
		assertTrue(prefs.getBoolean("MATHMASTERMEDIUMUNLOCKED", false));
		assertFalse(prefs.getBoolean("MATHMASTERHARDUNLOCKED", false));
	}

	/** EndOfQScreen after a game; returns the flag. */
	private boolean finish(int difficulty, long time, String flag) {
		Robolectric.buildActivity(EndOfQScreen.class, new Intent(context, EndOfQScreen.class).putExtra("DIFFICULTY", difficulty)
				.putExtra("GAMEMODE", MathsGame.MODE_TIMES_MENTALMATHMASTER).putExtra("NUMQUESTIONS", 10).putExtra("TIME", time)).setup();
		return prefs.getBoolean(flag, false);
	}

	@Test
	public void unlocksHoldAt40And55SecondsAndNotPastThem() {
		// Each over-limit case comes before the in-limit one, because a flag, once set, stays in
		// preferences and would hide a false result; 40000 ms and 55000 ms still count.
		assertFalse(finish(MathsGame.DIFFICULTY_EASY, 40001, "MATHMASTERMEDIUMUNLOCKED"));
		assertTrue(finish(MathsGame.DIFFICULTY_EASY, 40000, "MATHMASTERMEDIUMUNLOCKED"));
		assertFalse(finish(MathsGame.DIFFICULTY_MEDIUM, 55001, "MATHMASTERHARDUNLOCKED"));
		assertTrue(finish(MathsGame.DIFFICULTY_MEDIUM, 55000, "MATHMASTERHARDUNLOCKED"));
	}
}
