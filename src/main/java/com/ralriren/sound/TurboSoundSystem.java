package com.ralriren.sound;

import com.jme.system.GameSettings;

import java.net.URL;
import java.util.logging.Logger;

import paulscode.sound.Library;
import paulscode.sound.SoundSystem;
import paulscode.sound.SoundSystemConfig;
import paulscode.sound.SoundSystemException;
import paulscode.sound.libraries.LibraryJavaSound;
import paulscode.sound.libraries.LibraryLWJGLOpenAL;

/**
 * The game's sound output on the paulscode sound system. The settings choose the library: silent
 * when "noSound" is true, OpenAL when "useOpenAL" is true, else Java Sound; without settings the
 * first library added to SoundSystemConfig is used. Every sound is played at the volume stored
 * under its volume key in the settings (0 to 1, full volume when unset).
 */
public class TurboSoundSystem
{
	private GameSettings settings;
	private SoundSystem soundSystem;

	public TurboSoundSystem()
	{
		this(null);
	}

	public TurboSoundSystem(GameSettings settings)
	{
		this.settings = settings;
		try
		{
			if (settings == null)
				soundSystem = new SoundSystem();
			else if (Boolean.parseBoolean(settings.get("noSound", "false")))
				soundSystem = new SoundSystem(Library.class);
			else if (Boolean.parseBoolean(settings.get("useOpenAL", "true")))
				soundSystem = new SoundSystem(LibraryLWJGLOpenAL.class);
			else
				soundSystem = new SoundSystem(LibraryJavaSound.class);
		}
		catch (SoundSystemException e)
		{
			Logger.getLogger(TurboSoundSystem.class.getName()).warning("No sound: " + e);
		}
	}

	/** The volume stored under the key, 1 without settings. */
	public float getVolume(String volumeKey)
	{
		return settings == null ? 1 : Float.parseFloat(settings.get(volumeKey, "1"));
	}

	/** Plays the sound once. */
	public void play(URL url, String volumeKey)
	{
		if (soundSystem == null)
			return;
		String source = soundSystem.quickPlay(false, url, identifier(url), false, 0, 0, 0, SoundSystemConfig.ATTENUATION_NONE, 0);
		soundSystem.setVolume(source, getVolume(volumeKey));
	}

	/** Plays the sound in a loop as the named source, or once when it is music. */
	public void play(String source, URL url, boolean music, String volumeKey)
	{
		if (soundSystem == null)
			return;
		if (music)
			soundSystem.backgroundMusic(source, url, identifier(url), false);
		else
		{
			soundSystem.newSource(false, source, url, identifier(url), true, 0, 0, 0, SoundSystemConfig.ATTENUATION_NONE, 0);
			soundSystem.play(source);
		}
		setVolume(source, volumeKey);
	}

	/** Sets the source's volume again from the settings, e.g. after they changed. */
	public void setVolume(String source, String volumeKey)
	{
		if (soundSystem != null)
			soundSystem.setVolume(source, getVolume(volumeKey));
	}

	public void setPitch(String source, float pitch)
	{
		if (soundSystem != null)
			soundSystem.setPitch(source, pitch);
	}

	public boolean isPlaying(String source)
	{
		return soundSystem != null && soundSystem.playing(source);
	}

	public void stop(String source)
	{
		if (soundSystem != null)
			soundSystem.stop(source);
	}

	public void cleanup()
	{
		if (soundSystem != null)
			soundSystem.cleanup();
	}

	/** The library tells the codec by the identifier's suffix, so the file name is used. */
	private static String identifier(URL url)
	{
		String path = url.getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
