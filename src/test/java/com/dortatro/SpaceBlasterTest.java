/*
 * Tests the falling-sums game in two ways. One path goes through Main and the SpaceBlaster
 * activity with its keypad, the pause menu, score submission to a ScoreServer started for each
 * test, and the top 50 list. The other path runs a VisualMathsGameNormal on its own in a Panel,
 * with a fake activity. The game state is read by drawing the panel onto a Canvas that only
 * records each drawText, so the first text is a sum and the last is the score line. Time passes
 * only when the main looper's clock is moved forward with idleFor.
 */
package com.dortatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortatro.model.visual.Panel;
import com.dortatro.model.visual.VisualMathsGame;
import com.dortatro.model.visual.VisualMathsGameNormal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import scoreserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class SpaceBlasterTest {
	/**
	 * Indexed by digit, so KEYS[7] is the button for 7.
	 */
	private static final int[] KEYS = { R.id.Button0, R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04,
			R.id.Button05, R.id.Button06, R.id.Button07, R.id.Button08, R.id.Button09 };
	private Context context;
	private ScoreServer server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		TestHost.acceptEula(context);
		TestHost.registerSounds();
		// The server listens on a free port, and the SCORESERVER preference points the app at it.
		server = TestHost.startScoreServer(context);
		Locale.setDefault(new Locale("en", "GB"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void idle(long ms) {
		// Runs every main-looper task that falls due within ms of simulated time; no real time
		// passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** What the Panel draws: each text with its height, e.g. "7 + 5@48.0" and "Score: 0@18.0". */
	private static ArrayList<String> drawn(View panel) {
		final ArrayList<String> texts = new ArrayList<String>();
		// Nothing is painted; each drawText call is recorded as text@y, so two draws that give
		// equal lists show the same frame.
		panel.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text + "@" + y);
			}
		});
		return texts;
	}

	/** The answer of the first sum shown, worked out from its text. */
	private static String answerOfFirstSum(View panel) {
		String[] sum = drawn(panel).get(0).split("@")[0].split(" ");
		int a = Integer.parseInt(sum[0]), b = Integer.parseInt(sum[2]);
		return Integer.toString(sum[1].equals("+") ? a + b : sum[1].equals("-") ? a - b : a * b);
	}

	private static String score(View panel) {
		ArrayList<String> texts = drawn(panel);
		// The score line is the last text drawn.
		return texts.get(texts.size() - 1).split("@")[0];
	}

	private static SpaceBlaster openGame() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The Space Blaster button on Main starts the game, and 100 ms of looper time lets the
		// first sum appear before it is read.
		main.findViewById(R.id.buttonSpaceBlaster).performClick();
		SpaceBlaster game = Robolectric.buildActivity(SpaceBlaster.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		idle(100);
		return game;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View panel(SpaceBlaster game) {
		return ((LinearLayout) game.findViewById(R.id.LinearLayout01)).getChildAt(0);
	}

	private static void type(Activity game, String digits) {
		for (char c : digits.toCharArray()) {
			// c - '0' turns each digit character into its KEYS index, so digits is expected to
			// hold digits only.
			game.findViewById(KEYS[c - '0']).performClick();
		}
	}

	/** The game is played to its end; returns the Submit Score button. */
	private static Button playToEnd(SpaceBlaster game, boolean blastOne) {
		// Blasting the first sum gives a score of 10; without it the score stays 0. The 120 s that
		// follow are enough for a sum to reach the bottom, after which the keypad row shows Submit
		// Score.
		if (blastOne) type(game, answerOfFirstSum(panel(game)));
		idle(120000);
		return (Button) ((LinearLayout) game.findViewById(R.id.LinearLayout02)).getChildAt(0);
	}

	/**
	 * The score server answers on real threads, so each round sleeps for real time and also moves
	 * the looper clock. After 100 rounds, about 5 s, it stops without failing, and the caller's
	 * asserts report the failure.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(50);
		}
	}

	private static Intent submit(SpaceBlaster game, Button submitScore, String name) throws InterruptedException {
		submitScore.performClick();
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// Submit Score starts the name dialog with request code 12345.
		assertEquals(12345, started.requestCode);
		final SpaceBlasterScoreNameEntryDialog dialog = Robolectric.buildActivity(
				SpaceBlasterScoreNameEntryDialog.class, started.intent).setup().get();
		// A first submit with no name is refused with a toast.
		dialog.findViewById(R.id.buttonSubmit).performClick();
		assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.nameEntry)).setText(name);
		dialog.findViewById(R.id.buttonSubmit).performClick();
		// Waits for the server round trip to finish the dialog with RESULT_OK, then hands that
		// result to the game.
		waitFor(() -> dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
		return started.intent;
	}

	@Test
	public void keypadBlastsTheSumsUntilOneReachesTheBottom() {
		SpaceBlaster game = openGame();
		assertEquals("Score: 0", score(panel(game)));
		type(game, answerOfFirstSum(panel(game)));
		// A right answer adds 10 and clears the entry view TextView01.
		assertEquals("Score: 10", score(panel(game)));
		assertEquals("", text(game, R.id.TextView01));

		// Once a sum reaches the bottom, the keypad's first two buttons become Submit Score and
		// Home.
		idle(120000);
		LinearLayout keypad = (LinearLayout) game.findViewById(R.id.LinearLayout02);
		assertEquals("Submit Score", ((Button) keypad.getChildAt(0)).getText().toString());
		assertEquals("Home", ((Button) keypad.getChildAt(1)).getText().toString());
	}

	@Test
	public void pauseStopsTheGameAndAKeyResumesIt() {
		SpaceBlaster game = openGame();
		// Menu item 2 pauses the game, so two seconds later the same frame is drawn.
		shadowOf(game).clickMenuItem(2);
		ArrayList<String> before = drawn(panel(game));
		idle(2000);
		assertEquals(before, drawn(panel(game)));
		// A key press resumes the game and is not entered as a digit, so the entry stays empty.
		type(game, "5");
		assertEquals("", text(game, R.id.TextView01));
		idle(500);
		assertNotEquals(before, drawn(panel(game)));
	}

	@Test
	public void submittedScoreTurnsTheButtonIntoTop50AndHomeAsksBefore() throws Exception {
		SpaceBlaster game = openGame();
		Button submitScore = playToEnd(game, true);
		((LinearLayout) submitScore.getParent()).getChildAt(1).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(game.isFinishing());

		submit(game, submitScore, "Ann B");
		// After a submit, the same button reads Top 50 and opens SpaceBlasterTop50Scores.
		assertEquals("Top 50", submitScore.getText().toString());
		submitScore.performClick();
		assertEquals(SpaceBlasterTop50Scores.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void top50ListsTodaysScoresHighestFirst() throws Exception {
		SpaceBlaster low = openGame();
		// One game ends on 0 and one on 10, so the list order can be checked.
		submit(low, playToEnd(low, false), "Low");
		SpaceBlaster high = openGame();
		submit(high, playToEnd(high, true), "Ann B");

		shadowOf(high).clickMenuItem(1);
		final SpaceBlasterTop50Scores top = Robolectric.buildActivity(SpaceBlasterTop50Scores.class,
				shadowOf(high).getNextStartedActivity()).setup().get();
		// Name shows "Loading..." until the server answers; the list is sorted highest first, and
		// each row ends in a newline.
		waitFor(() -> !text(top, R.id.Top50Name).equals("Loading..."));
		assertEquals("1.\n2.\n", text(top, R.id.Top50Rank));
		assertEquals("Ann B\nLow\n", text(top, R.id.Top50Name));
		assertEquals("10\n0\n", text(top, R.id.Top50Score));
	}

	// The rules, on a game of its own.
	private final int[] gameOvers = new int[1];
	/**
	 * Receives the digits the game echoes as keys are pressed.
	 */
	private TextView entry;

	/**
	 * Sound is off, the fake SpaceBlaster counts calls to changeViews instead of changing views,
	 * and a Handler on the main looper makes the game's updates run only when the test idles.
	 */
	private View startGame(VisualMathsGame game) {
		View panel = new Panel(context, game);
		entry = new TextView(context);
		game.setTextEntryView(entry);
		game.setSoundOn(false);
		game.setActivity(new SpaceBlaster() {
			@Override
			public void changeViews(int score) {
				gameOvers[0]++;
			}
		});
		game.setGUIThread(new Handler(Looper.getMainLooper()));
		idle(50);
		return panel;
	}

	@Test
	public void rightAnswerBlastsAndScoresAWrongOneDoesNot() {
		VisualMathsGame game = new VisualMathsGameNormal();
		View panel = startGame(game);
		String answer = answerOfFirstSum(panel);
		// One more than the right answer is always wrong, so the sum stays: two texts are drawn,
		// the score is still 0, and the entry shows the typed digits.
		String wrong = Integer.toString(Integer.parseInt(answer) + 1);
		for (char c : wrong.toCharArray()) game.buttonPressed(c - '0');
		assertEquals(2, drawn(panel).size());
		assertEquals("Score: 0", score(panel));
		assertEquals(wrong, entry.getText().toString());

		game.buttonPressed(99);
		for (char c : answer.toCharArray()) game.buttonPressed(c - '0');
		// After the right answer only the score line is drawn, since the hit removed the one sum
		// and the entry is cleared.
		assertEquals(1, drawn(panel).size());
		assertEquals("Score: 10", score(panel));
		assertEquals("", entry.getText().toString());
	}

	@Test
	public void aSumAtTheBottomEndsTheGameOnce() {
		View panel = startGame(new VisualMathsGameNormal());
		// Not over at 5 s, over by 15 s, and still counted once at 20 s, so reaching the bottom
		// ends the game only once.
		idle(5000);
		assertEquals(0, gameOvers[0]);
		idle(10000);
		assertEquals(1, gameOvers[0]);
		idle(5000);
		assertEquals(1, gameOvers[0]);
	}

	@Test
	public void pausedGameDoesNotMove() {
		VisualMathsGame game = new VisualMathsGameNormal();
		View panel = startGame(game);
		// Paused, the panel draws the same frame after 3 s; 100 ms after unpausing it has moved.
		game.setPaused(true);
		ArrayList<String> before = drawn(panel);
		idle(3000);
		assertEquals(before, drawn(panel));
		game.setPaused(false);
		idle(100);
		assertNotEquals(before, drawn(panel));
	}
}
