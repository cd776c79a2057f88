/*
 * Follows the World Challenge path under Robolectric, from WorldChallengeMenu through the
 * countdown and game to WorldChallengeScore, the name-entry dialog and the top list, reusing
 * WorkoutsTest's static helpers for the game. setUp starts a ScoreServer through TestHost for each
 * test and tearDown stops it, so submissions and the top list go to a server running inside the
 * test. Those requests complete on other threads, so waitFor alternates real sleep with idling the
 * main looper until a condition holds. openDialog keeps the dialog's intent in dialogRequest so
 * that a test can hand the dialog's result back to the score screen.
 */
package com.dortatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortatro.model.MathsGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import scoreserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class WorldChallengeTest {
	private Context context;
	private ScoreServer server;
	private Intent dialogRequest;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		TestHost.acceptEula(context);
		server = TestHost.startScoreServer(context);
		// Sets en_GB as the default locale, matching the GB country that the top-list test expects
		// for each submitted score.
		Locale.setDefault(new Locale("en", "GB"));
	}

	@After
	public void tearDown() {
		// Stops the server after every test; the unreachable-server test has already stopped it
		// once.
		server.stop();
	}

	/** Main's World Challenge button, then the menu. */
	private WorldChallengeMenu openMenu() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.buttonWorldChallenge).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WorldChallengeMenu.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WorldChallengeMenu.class, intent).setup().get();
	}

	private WorldChallengeScore openScore(long time, int wrongAttempts) {
		TestHost.registerSounds();
		Intent intent = new Intent(context, WorldChallengeScore.class);
		intent.putExtra("TIME", time);
		intent.putExtra("WRONGATTEMPTS", wrongAttempts);
		intent.putExtra("SOUNDSTATUS", false);
		WorldChallengeScore score = Robolectric.buildActivity(WorldChallengeScore.class, intent).setup().get();
		// Six seconds of looper time let the screen finish what it shows over time, so the penalty
		// and final time are visible when a test reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		return score;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs up to 100 rounds of 50 ms real sleep, which lets request threads progress, and 50
		// ms of looper time, which runs what they post back. That is about 5 s of real time; it
		// then returns without failing, so callers assert the outcome themselves.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Submit Score on the score screen; returns the dialog it opened for result 12345. */
	private WorldChallengeScoreNameEntryDialog openDialog(WorldChallengeScore score) {
		score.findViewById(R.id.buttonSubmitScore).performClick();
		// The score screen starts the dialog for a result, so the request code and intent come
		// from getNextStartedActivityForResult.
		ShadowActivity.IntentForResult started = shadowOf(score).getNextStartedActivityForResult();
		assertEquals(12345, started.requestCode);
		// Kept so that receiveResult can later answer this same request.
		dialogRequest = started.intent;
		return Robolectric.buildActivity(WorldChallengeScoreNameEntryDialog.class, dialogRequest).setup().get();
	}

	private static void submit(final WorldChallengeScoreNameEntryDialog dialog, String name) throws InterruptedException {
		((EditText) dialog.findViewById(R.id.nameEntry)).setText(name);
		dialog.findViewById(R.id.buttonSubmit).performClick();
		// Stops once the dialog closes (success) or once any toast exists (error). A toast left
		// from an earlier step would end the wait at once, which is why a caller resets toasts
		// first.
		waitFor(() -> dialog.isFinishing() || ShadowToast.getLatestToast() != null);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void menuStartsTheCountdownAndOpensTheTopList() {
		WorldChallengeMenu menu = openMenu();
		menu.findViewById(R.id.buttonStart).performClick();
		Intent countdown = shadowOf(menu).getNextStartedActivity();
		assertEquals(CountdownScreen.class.getName(), countdown.getComponent().getClassName());
		assertEquals(MathsGame.MODE_WORLD_CHALLENGE, countdown.getStringExtra("GAMEMODE"));
		assertEquals(20, countdown.getIntExtra("NUMQUESTIONS", 0));
		// Registers the sounds before the GameScreen is built, as WorkoutsTest's setUp does.
		TestHost.registerSounds();
		GameScreen game = WorkoutsTest.build(GameScreen.class, WorkoutsTest.countDown(CountdownScreen.class, countdown));
		// Gives one wrong answer first. The question stays, so play still counts 20 questions and
		// the score intent carries WRONGATTEMPTS 1.
		WorkoutsTest.type(game, WorkoutsTest.wrong(WorkoutsTest.answer(text(game, R.id.instructions))));
		assertEquals(20, WorkoutsTest.play(game).size());
		Intent score = shadowOf(game).getNextStartedActivity();
		assertEquals(WorldChallengeScore.class.getName(), score.getComponent().getClassName());
		assertEquals(1, score.getIntExtra("WRONGATTEMPTS", 0));
		assertTrue(score.hasExtra("TIME"));

		menu.findViewById(R.id.buttonTop50).performClick();
		assertEquals(WorldChallengeTop100Scores.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scoreScreenRevealsPenaltyFinalAndLastSubmittedTime() {
		context.getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE).edit().putLong("WCSCORE", 70000).commit();
		// 55042 ms plus a 2 x 5 s penalty is 65042 ms, shown as 01:05.042s. The saved 70000 ms
		// reads 01:10.000s, and the 4958 ms gap shows as +4s, so only whole seconds of the
		// difference appear.
		WorldChallengeScore score = openScore(55042, 2);
		assertEquals(View.VISIBLE, score.findViewById(R.id.finaltime).getVisibility());
		assertEquals("2", text(score, R.id.wrongAttemptsNum));
		assertEquals("2 x 5 seconds", text(score, R.id.PenaltyTime));
		assertEquals("01:05.042s", text(score, R.id.finaltime));
		assertEquals("(Last submitted time: 01:10.000s +4s)", text(score, R.id.LastTimeTxt));
	}

	@Test
	public void submittedScoreIsStoredAndTurnsTheButtonIntoTop50() throws Exception {
		WorldChallengeScore score = openScore(30000, 1);
		WorldChallengeScoreNameEntryDialog dialog = openDialog(score);
		// The dialog shows the penalised time: 30000 ms plus one 5 s penalty is 35000 ms.
		assertEquals("Your time: 35.000s", text(dialog, R.id.scoreText));

		// An empty name only brings a toast and leaves the dialog open. The toast is then reset so
		// that the later wait does not end on it.
		dialog.findViewById(R.id.buttonSubmit).performClick();
		assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());
		ShadowToast.reset();

		submit(dialog, "Ann B");
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// WCSCORE keeps the penalised 35000 ms, not the 30000 ms the screen was given.
		assertEquals(35000, context.getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE).getLong("WCSCORE", -1));

		// Hands the dialog's OK back for the saved request, after which the submit button reads
		// Top 50.
		shadowOf(score).receiveResult(dialogRequest, Activity.RESULT_OK, null);
		assertEquals("Top 50", text(score, R.id.buttonSubmitScore));
	}

	@Test
	public void unreachableServerIsReportedAndTheDialogStays() throws Exception {
		// With the server stopped before the dialog opens, the submit fails, the error is toasted
		// and no WCSCORE is written, so the default -1 comes back.
		server.stop();
		WorldChallengeScoreNameEntryDialog dialog = openDialog(openScore(30000, 0));
		submit(dialog, "Ann");
		assertFalse(dialog.isFinishing());
		assertEquals("Could not reach the score server. Please try again later.", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, context.getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE).getLong("WCSCORE", -1));
	}

	private WorldChallengeTop100Scores openTopList() throws InterruptedException {
		WorldChallengeMenu menu = openMenu();
		menu.findViewById(R.id.buttonTop50).performClick();
		final WorldChallengeTop100Scores top = Robolectric.buildActivity(WorldChallengeTop100Scores.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		// The name column reads Loading... until the fetch returns, so the test waits for any
		// other text.
		waitFor(() -> !text(top, R.id.Top50Name).equals("Loading..."));
		return top;
	}

	@Test
	public void topListShowsTodaysScoresFastestFirst() throws Exception {
		// The final times are 40000 ms and 20500 + 5000 = 25500 ms. The list puts the faster Bo
		// first, with rank, name, time and country each in its own TextView, one line per entry.
		submit(openDialog(openScore(40000, 0)), "Ann B");
		submit(openDialog(openScore(20500, 1)), "Bo");

		WorldChallengeTop100Scores top = openTopList();
		assertEquals("1.\n2.\n", text(top, R.id.Top50Rank));
		assertEquals("Bo\nAnn B\n", text(top, R.id.Top50Name));
		assertEquals("25.500s\n40.000s\n", text(top, R.id.Top50Score));
		assertEquals("GB\nGB\n", text(top, R.id.Top50Country));
	}

	@Test
	public void topListWithoutScores() throws Exception {
		WorldChallengeTop100Scores top = openTopList();
		assertEquals("No top scores yet!", text(top, R.id.Top50Name));
		// Leaving the screen ends its fetch thread.
		ExecutorService fetches = ReflectionHelpers.getField(top, "highScoreThread");
		// onDestroy is protected in Activity, so it is called through reflection, and the shutdown
		// is read from the private highScoreThread executor.
		ReflectionHelpers.callInstanceMethod(top, "onDestroy");
		assertTrue(fetches.isShutdown());
	}
}
