/*
 * Stand-in for paulscode.sound.SoundSystem of the paulscode sound library, which no package
 * registry serves. Only the members the project calls; it plays nothing and only keeps which
 * sources it is asked to play.
 */
package paulscode.sound;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Plays sounds through one sound library: named sources, one-shot sounds and background music.
 */
public class SoundSystem
{
	private Set<String> playing = new HashSet<String>();
	private int quickPlays = 0;

	public SoundSystem() throws SoundSystemException
	{
	}

	public SoundSystem(Class libraryClass) throws SoundSystemException
	{
	}

	public void newSource(boolean priority, String sourcename, URL url, String identifier, boolean toLoop, float x, float y, float z, int attmodel, float distOrRoll)
	{
		playing.remove(sourcename);
	}

	public String quickPlay(boolean priority, URL url, String identifier, boolean toLoop, float x, float y, float z, int attmodel, float distOrRoll)
	{
		String sourcename = "Source_" + (quickPlays++);
		play(sourcename);
		return sourcename;
	}

	public void backgroundMusic(String sourcename, URL url, String identifier, boolean toLoop)
	{
		play(sourcename);
	}

	public void play(String sourcename)
	{
		playing.add(sourcename);
	}

	public void stop(String sourcename)
	{
		playing.remove(sourcename);
	}

	public boolean playing(String sourcename)
	{
		return playing.contains(sourcename);
	}

	public void setVolume(String sourcename, float value)
	{
	}

	public void setPitch(String sourcename, float value)
	{
	}

	public void cleanup()
	{
		playing.clear();
	}
}
