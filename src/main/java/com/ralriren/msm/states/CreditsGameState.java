package com.ralriren.msm.states;

import com.jme.input.MouseInput;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.msm.loaders.ResourceManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * The credits screen: the lines of game/credits.txt and the version and build from the settings,
 * scrolling up from below the screen. Fires "CreditsFinished" when they have scrolled out at the top
 * or on a mouse click; each activation starts them from below again.
 */
public class CreditsGameState extends StartupGameState
{
	/** Pixels per second */
	private static final float SPEED = 60;
	private final EventManager em;
	private float scrolled;
	private boolean buttonWasDown = true;
	
	public CreditsGameState(String name, EventManager em, GameSettings settings)
	{
		this(name, em, settings, "");
	}
	
	/**
	 * @param heading lines shown above the credits
	 */
	protected CreditsGameState(String name, EventManager em, GameSettings settings, String heading)
	{
		super(name, heading + readCredits() + "\n\nVersion " + settings.get("version", "") + ", build " + settings.get("buildNumber", "0"), "normal_small_black");
		this.em = em;
	}
	
	private static String readCredits()
	{
		try
		{
			InputStream in = ResourceManager.findUrl("game/credits.txt").openStream();
			try
			{
				return new String(in.readAllBytes(), "UTF-8").trim();
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new MsmGameStateException(e);
		}
	}
	
	@Override
	public void setActive(boolean active)
	{
		super.setActive(active);
		scrolled = 0;
		buttonWasDown = true;
	}
	
	@Override
	public void update(float tpf)
	{
		super.update(tpf);
		scrolled += SPEED * tpf;
		int height = DisplaySystem.getDisplaySystem().getHeight();
		// From just below the screen's bottom edge to just above its top edge
		textNode.getLocalTranslation().y = -textHeight / 2 + scrolled;
		boolean buttonDown = MouseInput.get().isButtonDown(0);
		if (scrolled > height + textHeight || (buttonDown && !buttonWasDown))
		{
			scrolled = 0;
			em.fireEvent("CreditsFinished");
		}
		buttonWasDown = buttonDown;
	}
}
