package com.ralriren.msm.loaders;

import com.ralriren.sound.SFX;
import com.ralriren.sound.TurboSoundSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Loads a sound effect made of several sounds, type "compositesfx": a text file naming one sound
 * of sounds/data or sounds/sfx per line; each play picks one of them.
 */
public class CompositeSFXLoader extends ResourceLoader
{
	private TurboSoundSystem soundSystem;

	public CompositeSFXLoader(TurboSoundSystem soundSystem)
	{
		super("compositesfx", "txt");
		this.soundSystem = soundSystem;
	}

	@Override
	public SFX load(URL url, Properties properties) throws IOException
	{
		ArrayList<URL> sounds = new ArrayList<URL>();
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
		try
		{
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				if (line.trim().length() == 0)
					continue;
				URL sound = ResourceManager.findUrl(line.trim(), new String[] { "sounds/data", "sounds/sfx" }, new String[] { "wav", "ogg" });
				if (sound == null)
					throw new IOException("Cannot find sound " + line.trim() + " of " + url);
				sounds.add(sound);
			}
		}
		finally
		{
			in.close();
		}
		if (sounds.isEmpty())
			throw new IOException("No sounds in " + url);
		return new SFX(soundSystem, sounds.toArray(new URL[sounds.size()]));
	}
}
