package com.ralriren.game;

import com.jme.system.GameSettings;

/**
 * Keeps the game loop at the settings' frame rate ("GameFramerate", none when not above zero):
 * each frame starts by measuring the time since the previous one, the tpf handed to the states,
 * and ends by sleeping away what is left of its share of a second.
 */
public class FrameRateManager
{
	private final GameSettings settings;
	private long frameStart = -1;
	private float tpf;
	private float frameRate;
	
	public FrameRateManager(GameSettings settings)
	{
		this.settings = settings;
	}
	
	/**
	 * Starts a frame.
	 * @return the seconds since the previous frame started, 0 for the first frame
	 */
	public float startFrame()
	{
		long now = System.nanoTime();
		tpf = frameStart < 0 ? 0 : (now - frameStart) / 1e9f;
		frameStart = now;
		// Frames per second, smoothed over about ten frames
		if (tpf > 0) frameRate = frameRate == 0 ? 1 / tpf : frameRate * 0.9f + 0.1f / tpf;
		return tpf;
	}
	
	/**
	 * Sleeps until the frame started last has lasted 1/framerate seconds.
	 */
	public void endFrame()
	{
		int target = settings.getFramerate();
		if (target <= 0) return;
		long left = frameStart + 1000000000L / target - System.nanoTime();
		if (left <= 0) return;
		try
		{
			Thread.sleep(left / 1000000, (int) (left % 1000000));
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
	
	/** The seconds the last frame took. */
	public float getTpf()
	{
		return tpf;
	}
	
	/** The measured frames per second. */
	public float getFrameRate()
	{
		return frameRate;
	}
}
