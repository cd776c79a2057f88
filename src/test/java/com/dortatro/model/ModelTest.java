/*
 * Tests the model classes directly, without screens. Question games are read through
 * getNextQuestion until it returns an empty string, and eval recomputes every answer from the
 * written question. The checks cover operators, whole non-negative answers, counts and order per
 * mode, the spoken form of mental maths, World Challenge's fixed questions and time format, and
 * Brain Cruncher chains replayed step by step. The last test saves users through one
 * MathsUserManager and reads them back through new ones.
 */
package com.dortatro.model;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	/** computes a written question such as "12 ÷ 3" */
	private static int eval(String q) {
		String[] p = q.split(" ");
		int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[2]);
		if (p[1].equals("+")) return a + b;
		if (p[1].equals("-")) return a - b;
		if (p[1].equals("x")) return a * b;
		// Any operator other than +, - and x must be ÷, and the division must be exact, or the
		// test fails.
		assertEquals("\u00f7", p[1]);
		assertEquals("division must be exact: " + q, 0, a % b);
		return a / b;
	}

	/** plays the whole game, checking every answer; returns the questions asked */
	private static List<String> play(MathsGame game, String ops) {
		List<String> asked = new ArrayList<String>();
		// An empty question marks the end, and one more call after the loop must still return
		// empty.
		for (String q = game.getNextQuestion(); q.length() > 0; q = game.getNextQuestion()) {
			// The operator is the middle token and must be among the mode's symbols in ops.
			assertTrue(q, ops.contains(q.split(" ")[1]));
			int answer = eval(q);
			assertTrue(q, answer >= 0);
			assertEquals(q, Integer.toString(answer), game.getCurrentAnswer());
			// The right answer must pass, and the answer plus one must fail.
			assertTrue(game.checkCurrentAnswer(Integer.toString(answer)));
			assertFalse(game.checkCurrentAnswer(Integer.toString(answer + 1)));
			asked.add(q);
		}
		assertEquals("", game.getNextQuestion());
		return asked;
	}

	@Test
	public void writtenModesGiveRightWholeAnswers() {
		String[][] modes = { { MathsGame.MODE_ADDITION_SUBTRACTION, "+-" },
				{ MathsGame.MODE_MULTIPLICATION_DIVISION, "x\u00f7" }, { MathsGame.MODE_IM_FEELING_CLEVER, "+-x\u00f7" } };
		for (String[] m : modes) {
			// Covers every int from DIFFICULTY_EASY to DIFFICULTY_HARD, at 50 questions each.
			for (int d = MathsGame.DIFFICULTY_EASY; d <= MathsGame.DIFFICULTY_HARD; d++) {
				MathsGame game = new MathsGame(m[0], 50);
				game.generateQuestions(d);
				assertEquals(50, play(game, m[1]).size());
			}
		}
	}

	@Test
	public void timesTablesKeepTheirRangeAndOrder() {
		MathsGame single = new MathsGame(MathsGame.MODE_TIMES_TABLEMASTER_SINGULAR, 12);
		// For the single-table mode, generateQuestions is given the table, here 7.
		single.generateQuestions(7);
		List<String> asked = play(single, "x");
		for (int m = 1; m <= 12; m++)
			assertEquals("7 x " + m, asked.get(m - 1));

		// Regenerates the same game after random order is switched on. The two runs must differ,
		// but their sorted copies must match.
		single.setRandomQuestions(true);
		single.generateQuestions(7);
		List<String> shuffled = play(single, "x");
		assertNotEquals(asked, shuffled);
		shuffled.sort(null);
		List<String> sorted = new ArrayList<String>(asked);
		sorted.sort(null);
		assertEquals(sorted, shuffled);

		for (boolean random : new boolean[] { false, true }) {
			MathsGame upTo = new MathsGame(MathsGame.MODE_TIMES_TABLEMASTER, 30);
			upTo.setRandomQuestions(random);
			upTo.generateQuestions(4);
			List<String> qs = play(upTo, "x");
			assertEquals(30, qs.size());
			boolean inOrder = true;
			int last = 0;
			for (String q : qs) {
				String[] p = q.split(" ");
				int t = Integer.parseInt(p[0]), m = Integer.parseInt(p[2]);
				assertTrue(q, t >= 1 && t <= 4 && m >= 1 && m <= 12);
				// Ranks each question as t * 100 + m, so "2 x 12" (212) before "3 x 1" (301) is in
				// order, and the reverse is not. The unshuffled run must stay in order throughout,
				// while the shuffled one must break the order somewhere.
				inOrder &= t * 100 + m >= last;
				last = t * 100 + m;
			}
			assertEquals(!random, inOrder);
		}
	}

	@Test
	public void mentalMathsSpokenAndWrittenFormsAgree() {
		MentalMathsGame game = new MentalMathsGame(MathsGame.MODE_TIMES_MENTALMATHMASTER, 40);
		game.generateQuestions(MathsGame.DIFFICULTY_HARD);
		int n = 0;
		// Each round reads the written text first, then the spoken question. The spoken question
		// must be the written one with its symbols turned into words, so "7 x 5" becomes "What is
		// 7 times 5?".
		for (String written = game.getNextQuestionText(); written.length() > 0; written = game.getNextQuestionText()) {
			String spoken = game.getNextQuestion();
			String expected = "What is " + written.replace("+", "plus").replace("-", "minus")
					.replace("x", "times").replace("\u00f7", "divided by") + "?";
			assertEquals(expected, spoken);
			assertEquals(Integer.toString(eval(written)), game.getCurrentAnswer());
			n++;
		}
		assertEquals(40, n);
		assertEquals("", game.getNextQuestion());
	}

	@Test
	public void worldChallengeIsTheSameForEveryoneAndFormatsTimes() {
		// Games built at EASY and at HARD must ask the same 20 questions.
		WorldChallengeMathsGame a = new WorldChallengeMathsGame(), b = new WorldChallengeMathsGame();
		a.generateQuestions(MathsGame.DIFFICULTY_EASY);
		b.generateQuestions(MathsGame.DIFFICULTY_HARD);
		List<String> qa = play(a, "+-x\u00f7");
		assertEquals(20, qa.size());
		assertEquals(qa, play(b, "+-x\u00f7"));

		// Times are in ms: 5042 shows no minutes while 65042 shows 01:. Seconds keep two digits
		// and ms three, so 7 ms is 00.007s.
		assertEquals("05.042s", WorldChallengeMathsGame.convertLongTimeToString(5042));
		assertEquals("01:05.042s", WorldChallengeMathsGame.convertLongTimeToString(65042));
		assertEquals("00.007s", WorldChallengeMathsGame.convertLongTimeToString(7));
		assertEquals("12:00.500s", WorldChallengeMathsGame.convertLongTimeToString(720500));
	}

	@Test
	public void brainCruncherStepsFollowFromOneAnother() {
		for (int i = 0; i < 200; i++) {
			// Plays 200 games, with difficulties 1, 2 and 3 in turn.
			BrainCruncherGame game = new BrainCruncherGame(1 + i % 3);
			int n = game.getInitialSeed();
			String last = null;
			for (BrainCruncherQuestion q : game.getQuestions()) {
				String t = q.getQuestionText();
				assertNotEquals("a step repeats the one before it", last, t);
				last = t;
				// A step's number is all the digits in its text, so "Add 15" gives 15, and texts
				// not ending in a digit, such as "Double it", give 0. From a seed of 10, "Add 5"
				// then "Double it" must give answers 15 and 30, with every value staying within 1
				// to 100.
				int k = t.matches(".*\\d") ? Integer.parseInt(t.replaceAll("\\D", "")) : 0;
				if (t.startsWith("Add ")) n += k;
				else if (t.startsWith("Subtract ")) n -= k;
				else if (t.equals("Double it")) n *= 2;
				else if (t.equals("Halve it")) { assertEquals(0, n % 2); n /= 2; }
				else if (t.startsWith("Multiply by ")) n *= k;
				else { assertTrue(t, t.startsWith("Divide by ")); assertEquals(0, n % k); n /= k; }
				assertEquals(t, n, q.getAnswer());
				assertTrue(n >= 1 && n <= 100);
			}
			assertEquals(n, game.getCurrentAnswer());
		}
	}

	@Test
	public void savedUserSurvivesANewManager() {
		MathsUserManager man = new MathsUserManager();
		// A new manager starts with no Ann, and each later manager must load what the previous one
		// saved.
		assertNull(man.getUser("Ann"));
		man.addNewUser(new MathsUser("Ann"));
		man.saveUsers();

		MathsUserManager second = new MathsUserManager();
		MathsUser ann = second.getUser("Ann");
		ann.setHardUnlocked(true);
		ann.setBackgroundPreference("3");
		ann.addScore(new MathsScore(MathsGame.MODE_IM_FEELING_CLEVER, 2, 20, 41000));
		second.saveUsers();

		MathsUser loaded = new MathsUserManager().getUser("Ann");
		assertTrue(loaded.isHardUnlocked());
		assertEquals("3", loaded.getBackgroundPreference());
		assertEquals(41000, loaded.getScores().get(0).getTime());
		// After Ann was saved twice, exactly one user is stored.
		assertEquals(1, new MathsUserManager().getUsers().size());
	}
}
