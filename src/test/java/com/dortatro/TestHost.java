package com.dortatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;

import scoreserver.ScoreServer;

/** The host's part that Android would do: sounds that play, the score server, a signed EULA. */
public class TestHost {

	/** Gives every R.raw sound media info, so MediaPlayer.create answers a player. */
	public static void registerSounds() {
		for (Field f : R.raw.class.getFields()) {
			try {
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dortatro/" + f.getInt(null)),
						new ShadowMediaPlayer.MediaInfo(300, 0));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the score server stand-in on a free port and points the app at it. */
	public static ScoreServer startScoreServer(Context context) throws IOException {
		ScoreServer server = new ScoreServer(0);
		context.getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE).edit()
				.putString("SCORESERVER", "http://localhost:" + server.getPort()).commit();
		return server;
	}

	/** Starts Main once and accepts its licence dialog, as a user does at the first start. */
	public static void acceptEula(Context context) {
		Robolectric.buildActivity(Main.class).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
