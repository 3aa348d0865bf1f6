package com.ralriren.sound;

import java.net.URL;
import java.util.Random;

/**
 * A sound effect: one sound, or several of which each play picks one at random, played at the
 * sound-effect volume.
 */
public class SFX
{
	private static final Random random = new Random();
	private TurboSoundSystem soundSystem;
	private URL[] sounds;

	public SFX(TurboSoundSystem soundSystem, URL... sounds)
	{
		this.soundSystem = soundSystem;
		this.sounds = sounds;
	}

	public void play()
	{
		soundSystem.play(sounds[random.nextInt(sounds.length)], "GameSFXVolume");
	}
}
