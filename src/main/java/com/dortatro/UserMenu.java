/*
 * Manages players. It lists the names from MathsUserManager, adds a new name unless it is blank or
 * taken, and makes a tapped name current by writing the username preference. A background is
 * stored on the current player when that player exists, otherwise in the BGPREF preference. getBg
 * reads by the same rule, and the ThemeSelector result under request code 654 is saved the same
 * way. Done and Back both return RESULT_OK with the current background under bg.
 */
package com.dortatro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dortatro.model.MathsUser;
import com.dortatro.model.MathsUserManager;

/**
 * Lists the players, adds new ones and picks the current one ("username"). The current player's
 * background goes back to Main as "bg".
 */
public class UserMenu extends Activity {
	private LinearLayout theLayout;
	/**
	 * Backs the ListView, so a name added here appears in the list at once.
	 */
	private ArrayAdapter<String> names;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usermenu);

		theLayout = (LinearLayout) findViewById(R.id.MainLayout);
		Theme.setBg(getBg(), theLayout);

		names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (MathsUser user : new MathsUserManager().getUsers())
			names.add(user.getName());

		ListView list = (ListView) findViewById(R.id.userList);
		list.setAdapter(names);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter, which holds names in the order they were
				// loaded and then added.
				String name = names.getItem(position);
				SharedPreferences.Editor editor = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE).edit();
				editor.putString("username", name);
				editor.commit();
				// Reapplied so the screen shows the newly chosen player's background.
				Theme.setBg(getBg(), theLayout);
				Toast.makeText(UserMenu.this, "Player: " + name, Toast.LENGTH_SHORT).show();
			}
		});

		Button add = (Button) findViewById(R.id.buttonAddUser);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText entry = (EditText) findViewById(R.id.newUserName);
				// Trimmed, so a name made only of spaces counts as empty.
				String name = entry.getText().toString().trim();
				MathsUserManager man = new MathsUserManager();
				if (name.length() == 0) {
					Toast.makeText(UserMenu.this, "Please enter a name", Toast.LENGTH_SHORT).show();
				} else if (man.getUser(name) != null) {
					Toast.makeText(UserMenu.this, name + " already exists", Toast.LENGTH_SHORT).show();
				} else {
					MathsUser user = new MathsUser(name);
					user.setBackgroundPreference("10");
					man.addNewUser(user);
					man.saveUsers();
					// The adapter gets the name only after the manager holds and has saved the new
					// user.
					names.add(name);
					entry.setText("");
				}
			}
		});

		Button theme = (Button) findViewById(R.id.buttonTheme);
		theme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserMenu.this, ThemeSelector.class);
				intent.putExtra("bg", getBg());
				// 654 marks this request; onActivityResult acts only on results with that code and
				// non-null data.
				startActivityForResult(intent, 654);
			}
		});

		Button done = (Button) findViewById(R.id.buttonDone);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortoutResult();
			}
		});
	}

	/** The current player's background; BGPREF when that player doesn't exist yet. */
	private String getBg() {
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		// Uses the same Default fallback name as EndOfQScreen.
		MathsUser user = new MathsUserManager().getUser(settings.getString("username", "Default"));
		if (user == null)
			return settings.getString("BGPREF", "10");
		return user.getBackgroundPreference();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when ThemeSelector ends without setting a result, and then nothing changes.
		if (data != null && requestCode == 654) {
			String bg = data.getExtras().getString("bg");
			SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
			MathsUserManager man = new MathsUserManager();
			MathsUser user = man.getUser(settings.getString("username", "Default"));
			// Mirrors getBg: a stored player keeps the background, otherwise BGPREF does.
			if (user != null) {
				user.setBackgroundPreference(bg);
				man.saveUsers();
			} else {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("BGPREF", bg);
				editor.commit();
			}
			Theme.setBg(bg, theLayout);
		}
	}

	private void sortoutResult() {
		Intent data = new Intent();
		data.putExtra("bg", getBg());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sortoutResult();
			// Returning true consumes Back, so the screen closes only through sortoutResult and
			// always with a result.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
