/*
 * Drives the workout screens under Robolectric as a player would. A button or menu item on Main
 * starts a CountdownScreen, the intent that screen starts opens a GameScreen, and play types each
 * answer until the game finishes and starts EndOfQScreen, whose labels results checks. Work posted
 * to the main looper runs as idle moves the looper's clock on, so clicks that start a countdown or
 * a delayed answer check are followed by idle. WorldChallengeTest also calls the static helpers,
 * and the unlock tests read back what EndOfQScreen saved through a new MathsUserManager and the
 * shared preferences.
 */
package com.dortatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.*;

import com.dortatro.model.*;
import com.dortatro.model.graph.GraphView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class WorkoutsTest {
	/**
	 * Button ids indexed by the digit each enters, so DIGITS[c - '0'] in type finds the button for
	 * character c. Index 0 is Button0, and indexes 1 to 9 are Button01 to Button09.
	 */
	static final int[] DIGITS = { R.id.Button0, R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04,
			R.id.Button05, R.id.Button06, R.id.Button07, R.id.Button08, R.id.Button09 };
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestHost.acceptEula(context);
		TestHost.registerSounds();
	}

	static void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs each task that falls due within
		// that span. Without it, countdown steps and delayed answer checks would not run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T build(Class<T> screen, Intent intent) {
		// Fails here, naming both classes, when the previous screen started something other than
		// the expected screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist before the test reads them.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the countdown that intent opens; returns the intent of the game it starts. */
	static Intent countDown(Class<? extends CountdownScreen> screen, Intent intent) {
		CountdownScreen countdown = build(screen, intent);
		// A new countdown shows 3. The 4000 ms of looper time is expected to run it out, and
		// isFinishing confirms that the screen closed before the game's intent is read.
		assertEquals("3", text(countdown, R.id.countdownText));
		idle(4000);
		assertTrue(countdown.isFinishing());
		return shadowOf(countdown).getNextStartedActivity();
	}

	/** Clicks the digits, each followed by the 50 ms wait before the check. */
	static void type(Activity a, String digits) {
		for (char c : digits.toCharArray()) {
			// Only digit characters work here: '-' gives index -3 and throws, so every answer
			// typed must be non-negative.
			a.findViewById(DIGITS[c - '0']).performClick();
			// 60 ms is just past the 50 ms wait, so each digit's delayed check has run before the
			// next click.
			idle(60);
		}
	}

	/** The answer to "7 + 5", "12 ÷ 3" or the spoken "What is 7 plus 5?". */
	static String answer(String question) {
		// Strips the spoken wrapper and makes "divided by" one token, so both forms split into
		// three parts. For example, "What is 7 plus 5?" becomes [7, plus, 5] and gives "12".
		String[] p = question.replace("What is ", "").replace("?", "").replace("divided by", "÷").split(" ");
		int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[2]);
		switch (p[1]) {
		case "+": case "plus": return "" + (a + b);
		case "-": case "minus": return "" + (a - b);
		case "x": case "times": return "" + (a * b);
		// The default case treats the operator as division. A remainder fails the test instead of
		// giving a truncated answer: "12 ÷ 3" gives "4", while "7 ÷ 2" fails.
		default: assertEquals(0, a % b); return "" + (a / b);
		}
	}

	/** A wrong answer of the same length. */
	static String wrong(String answer) {
		int last = answer.length() - 1;
		// Adds one to the last digit modulo 10 and keeps the rest, so "12" gives "13", "9" gives
		// "0" and "19" gives "10".
		return answer.substring(0, last) + (answer.charAt(last) - '0' + 1) % 10;
	}

	private GameScreen startWorkout(int button) {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(button).performClick();
		// Main starts the countdown straight from the button, so getNextStartedActivity holds its
		// intent, and countDown then returns the game's intent.
		return build(GameScreen.class, countDown(CountdownScreen.class, shadowOf(main).getNextStartedActivity()));
	}

	/** Answers every question shown; returns them. */
	static List<String> play(GameScreen game) {
		List<String> asked = new ArrayList<String>();
		// Reads the question shown each round and types its answer. The loop moves on only because
		// a right answer brings the next question or ends the game, and the screen finishing stops
		// it.
		while (!game.isFinishing()) {
			asked.add(text(game, R.id.instructions));
			type(game, answer(asked.get(asked.size() - 1)));
		}
		return asked;
	}

	private static EndOfQScreen results(GameScreen game, String mode, int wrongAttempts) {
		// The game's last started intent must open EndOfQScreen. Its TIME extra is formatted the
		// way the screen is expected to show it, with -1 if the extra is absent.
		Intent intent = shadowOf(game).getNextStartedActivity();
		EndOfQScreen end = build(EndOfQScreen.class, intent);
		assertEquals(MathsGame.convertGameModeToString(mode), text(end, R.id.gameModeText));
		assertEquals(WorldChallengeMathsGame.convertLongTimeToString(intent.getLongExtra("TIME", -1)), text(end, R.id.timeText));
		assertEquals("Wrong attempts: " + wrongAttempts, text(end, R.id.wrongAttemptsText));
		return end;
	}

	@Test
	public void mainButtonsRunTwentyQuestionsOfTheirKindToTheResults() {
		int[] buttons = { R.id.buttonAddSubtract, R.id.buttonMultDivide, R.id.buttonImFeelingClever };
		String[] modes = { MathsGame.MODE_ADDITION_SUBTRACTION, MathsGame.MODE_MULTIPLICATION_DIVISION, MathsGame.MODE_IM_FEELING_CLEVER };
		// Regex classes of the operators each mode may ask; inside brackets a leading '-' is
		// literal. The pattern built from these also demands plain non-negative numbers on both
		// sides.
		String[] ops = { "[-+]", "[x÷]", "[-+x÷]" };
		for (int i = 0; i < 3; i++) {
			GameScreen game = startWorkout(buttons[i]);
			// Only the first mode tests input handling. A digit followed by Button10 leaves the
			// guess empty. A wrong answer clears the guess, keeps the same question and vibrates
			// for 500 ms, and that miss is why the results expect one wrong attempt when i == 0.
			if (i == 0) {
				String question = text(game, R.id.instructions);
				game.findViewById(R.id.Button01).performClick();
				game.findViewById(R.id.Button10).performClick();
				idle(60);
				assertEquals("", text(game, R.id.theGuess));
				type(game, wrong(answer(question)));
				assertEquals("", text(game, R.id.theGuess));
				assertEquals(question, text(game, R.id.instructions));
				assertEquals(500, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
			}
			List<String> asked = play(game);
			assertEquals(20, asked.size());
			for (String q : asked)
				assertTrue(q, q.matches("\\d+ " + ops[i] + " \\d+"));
			EndOfQScreen end = results(game, modes[i], i == 0 ? 1 : 0);
			assertEquals("20 Easy Questions", text(end, R.id.difficultyText));
			end.findViewById(R.id.buttonHome).performClick();
			assertTrue(end.isFinishing());
		}
	}

	/** Times Table Practice from Main's menu, with that spinner label. */
	private List<String> timesTable(String label, boolean random) {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Menu item id 1 on Main opens TimesTableMasterMenu for a result, so its intent comes from
		// getNextStartedActivityForResult.
		shadowOf(main).clickMenuItem(1);
		TimesTableMasterMenu menu = build(TimesTableMasterMenu.class, shadowOf(main).getNextStartedActivityForResult().intent);
		Spinner spinner = (Spinner) menu.findViewById(R.id.levelSpinner);
		// Selects the spinner entry whose text equals label. If none matches, the default
		// selection stays and the run uses it.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(label))
				spinner.setSelection(i);
		((ToggleButton) menu.findViewById(R.id.randomToggle)).setChecked(random);
		menu.findViewById(R.id.buttonStart).performClick();
		GameScreen game = build(GameScreen.class, countDown(CountdownScreen.class, shadowOf(menu).getNextStartedActivity()));
		List<String> asked = play(game);
		// The mode expected on the results screen follows the label: "Only ..." labels are the
		// single-table mode, and the others are the up-to mode.
		results(game, label.startsWith("Only") ? MathsGame.MODE_TIMES_TABLEMASTER_SINGULAR : MathsGame.MODE_TIMES_TABLEMASTER, 0);
		return asked;
	}

	@Test
	public void timesTablePracticeAsksOnlyTheTableOrEveryTableUpToIt() {
		List<String> only7 = new ArrayList<String>();
		for (int m = 1; m <= 12; m++)
			only7.add("7 x " + m);
		// Unshuffled, "Only 7" asks 7 x 1 to 7 x 12 in that order. Shuffled, it must ask the same
		// twelve questions in another order.
		assertEquals(only7, timesTable("Only 7", false));
		List<String> shuffled = timesTable("Only 7", true);
		assertNotEquals(only7, shuffled);
		assertEquals(new HashSet<String>(only7), new HashSet<String>(shuffled));

		List<String> upTo4 = timesTable("Up to 4", false);
		assertEquals(12, upTo4.size());
		int last = 0;
		for (String q : upTo4) {
			String[] p = q.split(" x ");
			// Ranks a question by table, then multiplier, so "3 x 11" is 311 and "4 x 1" is 401.
			// Non-decreasing ranks mean the questions come table by table, a rank of at most 412
			// means nothing past 4 x 12, and rank % 100 <= 12 keeps each multiplier within 12.
			int rank = Integer.parseInt(p[0]) * 100 + Integer.parseInt(p[1]);
			assertTrue(q, rank >= last && rank <= 412 && rank % 100 <= 12);
			last = rank;
		}
	}

	@Test
	public void resultsSaveTheScoreAndAFastCleverRunUnlocksMedium() {
		GameScreen game = startWorkout(R.id.buttonImFeelingClever);
		play(game);
		results(game, MathsGame.MODE_IM_FEELING_CLEVER, 0);
		// The player is read back as "Default" through a new manager, so the score and unlocks
		// seen are the saved ones.
		MathsUser user = new MathsUserManager().getUser("Default");
		assertEquals(MathsGame.MODE_IM_FEELING_CLEVER, user.getScores().get(0).getGameMode());
		assertTrue(user.isMediumUnlocked());
		assertFalse(user.isHardUnlocked());
		// MEDIUMUNLOCKED is checked only after a new Main has been set up, the step expected to
		// copy the unlock into MathsWorkout.prefs.
		Robolectric.buildActivity(Main.class).setup();
		assertTrue(context.getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE).getBoolean("MEDIUMUNLOCKED", false));
	}

	@Test
	public void progressButtonDrawsThePlayersTimes() {
		GameScreen game = startWorkout(R.id.buttonAddSubtract);
		play(game);
		EndOfQScreen end = results(game, MathsGame.MODE_ADDITION_SUBTRACTION, 0);
		end.findViewById(R.id.buttonProgress).performClick();
		Intent progress = shadowOf(end).getNextStartedActivity();
		ProgressGraph graph = build(ProgressGraph.class, progress);
		assertTrue(((LinearLayout) graph.findViewById(R.id.GraphView)).getChildAt(0) instanceof GraphView);

		// No score of this length yet: the axis reads 0 s, not the bounds of the min/max search.
		graph = build(ProgressGraph.class, progress.putExtra("NUMQUESTIONS", 99));
		// putExtra changed the same progress intent, so this second screen asks for 99-question
		// scores. The private verlabels field of the graph is read by reflection.
		String[] labels = ReflectionHelpers.getField(((LinearLayout) graph.findViewById(R.id.GraphView)).getChildAt(0), "verlabels");
		assertEquals("[Fastest (0.0s), 0.0s, Average (0.0s), 0.0s, Slowest (0.0s)]", Arrays.toString(labels));
	}

	/** EndOfQScreen after a game; returns the player. */
	private MathsUser finish(String mode, int difficulty, int numQuestions, long time) {
		// Builds EndOfQScreen straight from extras with no game played, so the run time can be set
		// to the ms. Every call saves to the same Default user, so unlocks from earlier calls
		// carry into later ones.
		Robolectric.buildActivity(EndOfQScreen.class, new Intent(context, EndOfQScreen.class).putExtra("GAMEMODE", mode)
				.putExtra("DIFFICULTY", difficulty).putExtra("NUMQUESTIONS", numQuestions).putExtra("TIME", time)).setup();
		return new MathsUserManager().getUser("Default");
	}

	@Test
	public void cleverUnlocksHoldAtThePassTimesAndNotPastThem() {
		String clever = MathsGame.MODE_IM_FEELING_CLEVER;
		// Converts the pass times to ms with 1000L so that the product is computed in long.
		long easy = MathsGame.PASS_EASY_TIME * 1000L, medium = MathsGame.PASS_MEDIUM_TIME * 1000L;
		// 1 ms over the easy pass time does not unlock medium, and neither does a 10-question run,
		// even at 1000 ms. Both checks come before the passing run because an unlock, once saved,
		// stays.
		assertFalse(finish(clever, MathsGame.DIFFICULTY_EASY, 20, easy + 1).isMediumUnlocked());
		assertFalse(finish(clever, MathsGame.DIFFICULTY_EASY, 10, 1000).isMediumUnlocked());
		MathsUser user = finish(clever, MathsGame.DIFFICULTY_EASY, 20, easy);
		assertTrue(user.isMediumUnlocked());
		assertFalse(user.isHardUnlocked());
		// The same boundary holds one level up: a medium run at exactly the medium pass time
		// unlocks hard, but 1 ms more does not.
		assertFalse(finish(clever, MathsGame.DIFFICULTY_MEDIUM, 20, medium + 1).isHardUnlocked());
		assertTrue(finish(clever, MathsGame.DIFFICULTY_MEDIUM, 20, medium).isHardUnlocked());
	}
}
