package com.dortatro;

import static com.dortatro.WorkoutsTest.answer;
import static com.dortatro.WorkoutsTest.idle;
import static com.dortatro.WorkoutsTest.text;
import static com.dortatro.WorkoutsTest.type;
import static com.dortatro.WorkoutsTest.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.RadioButton;


import com.dortatro.model.MathsGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MentalMathTest {
	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		TestHost.acceptEula(context);
		TestHost.registerSounds();
		prefs = context.getSharedPreferences("MathsWorkout.prefs", 0);
	}

	/** Main's menu item Mental Math Master. */
	private MMMMenu openMenu() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(4);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MMMMenu.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MMMMenu.class, intent).setup().get();
	}

	@Test
	public void openingTheMenuChecksSpeechDataAndItsResultGatesStart() {
		MMMMenu menu = openMenu();
		ShadowActivity.IntentForResult check = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		assertEquals(987, check.requestCode);

		shadowOf(menu).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertFalse(menu.findViewById(R.id.buttonStartBrainCrunch).isEnabled());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Missing Component", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());

		shadowOf(menu).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		assertTrue(menu.findViewById(R.id.buttonStartBrainCrunch).isEnabled());
	}

	@Test
	public void mediumAndHardStayLockedUntilTheirFlagsAreSet() {
		MMMMenu menu = openMenu();
		RadioButton easy = (RadioButton) menu.findViewById(R.id.difficultyLowPressure);
		menu.findViewById(R.id.difficultyMedPressure).performClick();
		assertTrue(easy.isChecked());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("40 seconds"));
		menu.findViewById(R.id.difficultyHighPressure).performClick();
		assertTrue(easy.isChecked());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("55 seconds"));

		prefs.edit().putBoolean("MATHMASTERMEDIUMUNLOCKED", true).putBoolean("MATHMASTERHARDUNLOCKED", true).commit();
		menu = openMenu();
		RadioButton medium = (RadioButton) menu.findViewById(R.id.difficultyMedPressure);
		medium.performClick();
		assertTrue(medium.isChecked());
		RadioButton hard = (RadioButton) menu.findViewById(R.id.difficultyHighPressure);
		hard.performClick();
		assertTrue(hard.isChecked());
	}

	@Test
	public void questionsAreSpokenRepeatedShownAndAFastEasyRunUnlocksMedium() {
		MMMMenu menu = openMenu();
		shadowOf(menu).getNextStartedActivityForResult();
		menu.findViewById(R.id.buttonStartBrainCrunch).performClick();
		Intent intent = WorkoutsTest.countDown(MMMCountdownScreen.class, shadowOf(menu).getNextStartedActivity());
		assertEquals(MMMGameScreen.class.getName(), intent.getComponent().getClassName());
		MMMGameScreen game = Robolectric.buildActivity(MMMGameScreen.class, intent).setup().get();
		assertEquals("Listen", text(game, R.id.instructions));

		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		String spoken = tts.getLastSpokenText();
		assertTrue(spoken, spoken.matches("What is \\d+ (plus|minus|times|divided by) \\d+\\?"));
		idle(10);
		assertEquals("Repeat", text(game, R.id.instructions));

		type(game, wrong(answer(spoken)));
		assertEquals(2, tts.getSpokenTextList().size());
		assertEquals(spoken, tts.getLastSpokenText());
		type(game, wrong(answer(spoken)));
		String written = text(game, R.id.instructions);
		assertTrue(written, written.matches("\\d+ [-+x÷] \\d+"));
		assertEquals(answer(spoken), answer(written));

		type(game, answer(spoken));
		assertEquals(4, tts.getSpokenTextList().size());
		assertEquals("Repeat", text(game, R.id.instructions));
		while (!game.isFinishing())
			type(game, answer(tts.getLastSpokenText()));
		assertEquals(12, tts.getSpokenTextList().size());

		intent = shadowOf(game).getNextStartedActivity();
		assertEquals(EndOfQScreen.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("WRONGATTEMPTS", -1));
		assertEquals(MathsGame.MODE_TIMES_MENTALMATHMASTER, intent.getStringExtra("GAMEMODE"));
		Robolectric.buildActivity(EndOfQScreen.class, intent).setup();
		assertTrue(prefs.getBoolean("MATHMASTERMEDIUMUNLOCKED", false));
		assertFalse(prefs.getBoolean("MATHMASTERHARDUNLOCKED", false));
	}

	/** EndOfQScreen for a finished game; returns the flag after it. */
	private boolean finish(int difficulty, long time, String flag) {
		Intent intent = new Intent(context, EndOfQScreen.class).putExtra("GAMEMODE", MathsGame.MODE_TIMES_MENTALMATHMASTER)
				.putExtra("DIFFICULTY", difficulty).putExtra("NUMQUESTIONS", 10).putExtra("TIME", time).putExtra("SOUNDSTATUS", false);
		Robolectric.buildActivity(EndOfQScreen.class, intent).setup();
		return prefs.getBoolean(flag, false);
	}

	@Test
	public void unlocksHoldAt40And55SecondsAndNotPastThem() {
		assertFalse(finish(MathsGame.DIFFICULTY_EASY, 40001, "MATHMASTERMEDIUMUNLOCKED"));
		assertTrue(finish(MathsGame.DIFFICULTY_EASY, 40000, "MATHMASTERMEDIUMUNLOCKED"));
		assertFalse(finish(MathsGame.DIFFICULTY_MEDIUM, 55001, "MATHMASTERHARDUNLOCKED"));
		assertTrue(finish(MathsGame.DIFFICULTY_MEDIUM, 55000, "MATHMASTERHARDUNLOCKED"));
	}
}
