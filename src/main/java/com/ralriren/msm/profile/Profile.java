package com.ralriren.msm.profile;

import com.jme.system.GameSettings;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.EnumMap;
import java.util.logging.Logger;

/**
 * A named player profile with a difficulty and, per difficulty, its progress and recorded races.
 * Each profile is saved as the file "name.profile" in the savegame folder; the settings key
 * "currentProfile" names the current one.
 */
public class Profile implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String CURRENT_PROFILE_KEY = "currentProfile";

	private static Profile current = null;

	private String name;
	private Difficulty difficulty;
	private final EnumMap<Difficulty, ProfileData> data = new EnumMap<Difficulty, ProfileData>(Difficulty.class);

	public Profile(String name, Difficulty difficulty)
	{
		this.name = name;
		this.difficulty = difficulty;
	}

	/**
	 * The profile the settings name. When there is none yet, a first profile is made, saved and
	 * made current. The same object is returned while the current profile stays the same.
	 */
	public static Profile getCurrentProfile(GameSettings settings)
	{
		String name = settings.get(CURRENT_PROFILE_KEY, null);
		if (current != null && current.name.equals(name))
			return current;
		current = name == null ? null : findProfile(name);
		if (current == null)
		{
			current = new Profile(name == null ? "Player" : name, Difficulty.Arcade);
			current.save();
			setCurrentProfile(settings, current.name);
		}
		return current;
	}

	public static String getCurrentProfileName(GameSettings settings)
	{
		return getCurrentProfile(settings).getName();
	}

	public static void setCurrentProfile(GameSettings settings, String name)
	{
		settings.set(CURRENT_PROFILE_KEY, name);
	}

	/**
	 * Loads the saved profile of that name, or gives null when there is none or it cannot be read.
	 */
	public static Profile findProfile(String name)
	{
		File file = getFile(name);
		if (!file.exists())
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
		{
			return (Profile) in.readObject();
		}
		catch (IOException | ClassNotFoundException e)
		{
			Logger.getLogger(Profile.class.getName()).warning("Could not read profile " + file + ": " + e);
			return null;
		}
	}

	private static File getFile(String name)
	{
		return new File(SystemFolder.getSavegameFolder(null), name + ".profile");
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Renames the profile and moves its saved file.
	 */
	public void setName(String name)
	{
		File oldFile = getFile(this.name);
		this.name = name;
		save();
		if (!oldFile.equals(getFile(name)))
			oldFile.delete();
	}

	public Difficulty getDifficulty()
	{
		return difficulty;
	}

	public ProfileData getData()
	{
		return getData(difficulty);
	}

	/**
	 * The data of a difficulty, made on first use and sized from that difficulty's divisions.
	 */
	public ProfileData getData(Difficulty difficulty)
	{
		if (!data.containsKey(difficulty))
		{
			try
			{
				data.put(difficulty, new ProfileData(difficulty.getDivisionDescriptor()));
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
		return data.get(difficulty);
	}

	/**
	 * Clears progress and races in place and saves.
	 */
	public void reset()
	{
		for (ProfileData d : data.values())
			d.reset();
		save();
	}

	public void save()
	{
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(name))))
		{
			out.writeObject(this);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public String toString()
	{
		StringBuilder s = new StringBuilder("Profile " + name + ", " + difficulty.getName());
		for (Difficulty d : data.keySet())
			s.append("\n ").append(d.getName()).append(" progress:").append(data.get(d).getProgressData());
		return s.toString();
	}
}
