package com.ralriren.sound;

import java.net.URL;
import java.util.Random;

/**
 * A sound effect: one sound, or several of which each play picks one at random, played at the
 * sound-effect volume unless another volume key is given.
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
		play("GameSFXVolume");
	}

	public void play(String volumeKey)
	{
		soundSystem.play(sounds[random.nextInt(sounds.length)], volumeKey);
	}
}
