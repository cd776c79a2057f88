package com.dortatro.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortatro.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Talks to the score server. Its address is the "SCORESERVER" preference, or the score_server
 * string when none is stored. Calls block, so they must run off the main thread.
 */
public class ScoreServerConnection {

	/**
	 * Sends one score; the name goes as given, already URL-encoded.
	 */
	public static void submit(Context c, String game, String encodedName, long score, String country) throws IOException {
		request(c, "/submit?game=" + game + "&name=" + encodedName + "&score=" + score + "&country=" + country);
	}

	/**
	 * Today's scores for the game, best first (ascending for times), each {encodedName, score, country}.
	 */
	public static ArrayList<String[]> top(Context c, String game, boolean ascending, int limit) throws IOException {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (String line : request(c, "/top?game=" + game + "&order=" + (ascending ? "asc" : "desc") + "&limit=" + limit)) {
			rows.add(line.split("\t", -1));
		}
		return rows;
	}

	private static ArrayList<String> request(Context c, String path) throws IOException {
		SharedPreferences settings = c.getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
		String server = settings.getString("SCORESERVER", c.getString(R.string.score_server));
		HttpURLConnection con = (HttpURLConnection) new URL(server + path).openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(5000);
		try {
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("score server answered " + con.getResponseCode());
			}
			ArrayList<String> lines = new ArrayList<String>();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.length() > 0) lines.add(line);
			}
			in.close();
			return lines;
		} finally {
			con.disconnect();
		}
	}
}
