/*
 * Tests UserMenu, opened from menu item 3 of Main: adding players, choosing one, picking a theme
 * in ThemeSelector, returning to Main, and refusing empty or duplicate names. Players are saved by
 * MathsUserManager and read back with a new manager each time, so each assert checks the stored
 * list rather than one object in memory. The chosen player's name is kept in the "username"
 * preference, which Main reads when it resumes.
 */
package com.dortatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatro.model.MathsUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserMenuTest {
	/**
	 * The controller is kept so a test can pause and resume the same Main.
	 */
	private ActivityController<Main> mainCtl;
	private Main main;
	private Intent menuIntent;
	private UserMenu menu;

	@Before
	public void openFromMain() {
		TestHost.acceptEula(RuntimeEnvironment.getApplication());
		mainCtl = Robolectric.buildActivity(Main.class).setup();
		main = mainCtl.get();
		shadowOf(main).clickMenuItem(3);
		// Kept so that UserMenu's result can be passed back to Main with receiveResult.
		menuIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		menu = Robolectric.buildActivity(UserMenu.class, menuIntent).setup().get();
	}

	private void add(String name) {
		((EditText) menu.findViewById(R.id.newUserName)).setText(name);
		menu.findViewById(R.id.buttonAddUser).performClick();
	}

	/**
	 * Clicks each row whose item equals the name, passing no view and the position as the id.
	 */
	private void choose(String name) {
		ListView list = (ListView) menu.findViewById(R.id.userList);
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).equals(name))
				list.performItemClick(null, i, i);
	}

	private SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE, so this is the same file the app writes.
		return main.getSharedPreferences("MathsWorkout.prefs", 0);
	}

	@Test
	public void createdPlayerIsChosenAndShownOnMain() {
		add("Anna");
		choose("Anna");
		// A new player starts with background "10".
		assertEquals("10", new MathsUserManager().getUser("Anna").getBackgroundPreference());
		assertEquals("Anna", prefs().getString("username", null));
		// Pausing and resuming makes Main read the current player again and put the name into its
		// version label.
		mainCtl.pause().resume();
		assertEquals("v1.5 - Anna", ((TextView) main.findViewById(R.id.MainmenuVersionView)).getText().toString());
	}

	@Test
	public void themeChosenInSelectorIsSavedOnPlayer() {
		add("Anna");
		choose("Anna");
		menu.findViewById(R.id.buttonTheme).performClick();
		Intent themeIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(ThemeSelector.class.getName(), themeIntent.getComponent().getClassName());
		// The theme screen receives the player's current background in the "bg" extra.
		assertEquals("10", themeIntent.getStringExtra("bg"));

		ThemeSelector ts = Robolectric.buildActivity(ThemeSelector.class, themeIntent).setup().get();
		ts.findViewById(R.id.Button03).performClick(); // 10 -> 0
		ts.findViewById(R.id.Button01).performClick(); // 0 -> 10
		ts.findViewById(R.id.Button01).performClick(); // 10 -> 9
		// Button02 confirms; the chosen "9" comes back in the "bg" extra, and UserMenu saves it on
		// the player once it gets the result.
		ts.findViewById(R.id.Button02).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(ts).getResultCode());
		assertEquals("9", shadowOf(ts).getResultIntent().getStringExtra("bg"));

		shadowOf(menu).receiveResult(themeIntent, Activity.RESULT_OK, shadowOf(ts).getResultIntent());
		assertEquals("9", new MathsUserManager().getUser("Anna").getBackgroundPreference());
	}

	@Test
	public void mainStoresChosenPlayersBackground() {
		add("Bo");
		MathsUserManager man = new MathsUserManager();
		// The background is changed straight through the manager and saved before the player is
		// chosen, so the menu's result carries "4".
		man.getUser("Bo").setBackgroundPreference("4");
		man.saveUsers();
		choose("Bo");
		menu.findViewById(R.id.buttonDone).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		// On the result from Done, Main copies the chosen player's background into BGPREF.
		shadowOf(main).receiveResult(menuIntent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
		assertEquals("4", prefs().getString("BGPREF", null));
	}

	@Test
	public void emptyOrTakenNameIsRefused() {
		// A name of only spaces is refused with a toast, and no player is saved.
		add("  ");
		assertEquals(0, new MathsUserManager().getUsers().size());
		assertNotNull(ShadowToast.getLatestToast());
		add("Anna");
		// The toast is reset, so a new toast can only come from the refused duplicate; the list
		// keeps one row.
		ShadowToast.reset();
		add("Anna");
		assertEquals(1, new MathsUserManager().getUsers().size());
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals(1, ((ListView) menu.findViewById(R.id.userList)).getCount());
	}
}
