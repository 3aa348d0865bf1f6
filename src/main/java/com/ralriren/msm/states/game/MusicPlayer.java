package com.ralriren.msm.states.game;

import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.sound.TurboSoundSystem;
import com.jmex.game.state.GameState;

import java.io.IOException;
import java.net.URL;

/**
 * Plays the music files of sounds/music one after the other, over and over, while it is active,
 * at the music volume of the settings (read every frame, so a change applies at once).
 */
public class MusicPlayer extends GameState
{
	private static final String SOURCE = "music";
	private TurboSoundSystem soundSystem;
	private String[] songs;
	private int song = -1;

	public MusicPlayer(EventManager eventManager, GameSettings settings, TurboSoundSystem soundSystem)
	{
		setName("MusicPlayer");
		this.soundSystem = soundSystem;
		songs = ResourceManager.findAllFiles(new String[] { "sounds/music" }, new String[] { "ogg", "wav" });
	}

	@Override
	public void update(float tpf)
	{
		if (songs.length == 0)
			return;
		if (!soundSystem.isPlaying(SOURCE))
		{
			song = (song + 1) % songs.length;
			try
			{
				soundSystem.play(SOURCE, (URL)ResourceManager.getInstance().load("music", songs[song], null), true, "GameMusicVolume");
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}
		soundSystem.setVolume(SOURCE, "GameMusicVolume");
	}

	@Override
	public void setActive(boolean active)
	{
		super.setActive(active);
		if (!active)
			soundSystem.stop(SOURCE);
	}

	@Override
	public void render(float tpf)
	{
	}

	@Override
	public void cleanup()
	{
		soundSystem.stop(SOURCE);
	}
}
