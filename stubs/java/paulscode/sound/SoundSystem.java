/*
 * Stand-in for paulscode.sound.SoundSystem of the paulscode sound library, which no package
 * registry serves. Only the members the project calls; it plays nothing and only keeps the
 * sources it is asked to play with their volume and pitch.
 */
package paulscode.sound;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays sounds through one sound library: named sources, one-shot sounds and background music.
 */
public class SoundSystem
{
	private Map<String, float[]> playing = new HashMap<String, float[]>();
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
		playing.put(sourcename, new float[] { 1, 1 });
	}

	public void stop(String sourcename)
	{
		playing.remove(sourcename);
	}

	public boolean playing(String sourcename)
	{
		return playing.containsKey(sourcename);
	}

	public void setVolume(String sourcename, float value)
	{
		if (playing.containsKey(sourcename))
			playing.get(sourcename)[0] = value;
	}

	public void setPitch(String sourcename, float value)
	{
		if (playing.containsKey(sourcename))
			playing.get(sourcename)[1] = value;
	}

	public void cleanup()
	{
		playing.clear();
	}
}
