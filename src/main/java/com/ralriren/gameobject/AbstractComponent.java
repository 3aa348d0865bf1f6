package com.ralriren.gameobject;

import com.ralriren.Updatable;

/**
 * A piece of behaviour attached to a game object and updated with it; a paused component skips
 * its updates.
 */
public abstract class AbstractComponent implements Updatable
{
	private boolean paused;

	/** The name only tells the components apart where they are made; nothing asks for it. */
	public AbstractComponent(String name)
	{
	}

	public void update(float tpf)
	{
		if(!paused)
		{
			componentUpdate(tpf);
		}
	}

	protected abstract void componentUpdate(float tpf);

	/** Called when the component is taken off its game object. */
	public void onDetach()
	{
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public boolean isPaused()
	{
		return paused;
	}
}
