package com.dortatro.model;

import android.app.ActivityThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps the players in one file in the app's files dir. Users it hands out are the ones
 * saveUsers writes, so changes made to them are kept.
 */
public class MathsUserManager {

	private static final String USERS_FILE = "users.dat";

	private ArrayList<MathsUser> users;
	private File file;

	@SuppressWarnings("unchecked")
	public MathsUserManager() {
		file = new File(ActivityThread.currentApplication().getFilesDir(), USERS_FILE);
		users = new ArrayList<MathsUser>();
		if (file.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				users = (ArrayList<MathsUser>) in.readObject();
				in.close();
			} catch (Exception e) {
				users = new ArrayList<MathsUser>();
			}
		}
	}

	/** null when there is no user of that name */
	public MathsUser getUser(String name) {
		for (MathsUser user : users) {
			if (user.getName().equals(name))
				return user;
		}
		return null;
	}

	public ArrayList<MathsUser> getUsers() {
		return users;
	}

	public void addNewUser(MathsUser user) {
		users.add(user);
	}

	public void saveUsers() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(users);
			out.close();
		} catch (Exception e) {
		}
	}
}
