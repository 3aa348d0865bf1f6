package com.ralriren.gameobject;

import com.ralriren.Updatable;

/**
 * A named piece of behaviour attached to a game object and updated with it; a paused component
 * skips its updates.
 */
public abstract class AbstractComponent implements Updatable
{
	private final String name;
	private boolean paused;

	public AbstractComponent(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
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
