package com.ralriren.msm.loaders;

import com.ralriren.sound.SFX;
import com.ralriren.sound.TurboSoundSystem;

import java.net.URL;
import java.util.Properties;

/**
 * Loads a sound file (wav or ogg) as a sound effect, type "sfx".
 */
public class SFXLoader extends ResourceLoader
{
	private TurboSoundSystem soundSystem;

	public SFXLoader(TurboSoundSystem soundSystem)
	{
		super("sfx", "wav", "ogg");
		this.soundSystem = soundSystem;
	}

	@Override
	public SFX load(URL url, Properties properties)
	{
		return new SFX(soundSystem, url);
	}
}
