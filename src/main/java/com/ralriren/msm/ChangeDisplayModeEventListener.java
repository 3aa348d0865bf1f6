package com.ralriren.msm;

import com.jme.system.GameSettings;
import com.ralriren.Updatable;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.game.TurboJMEGame;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Changes the display mode on "ChangeDisplayMode" (width, height, depth, frequency, fullscreen)
 * and fires "DisplayModeChanged", or "DisplayChangeFailed" when the mode cannot be set (the old
 * one is set again). The new mode is on trial: "ChangeDisplayMode" to the same mode keeps it, while
 * "RevertDisplayChange", or no confirmation within CONFIRM_SECONDS, returns to the previous mode
 * and fires "DisplayChangeReverted" (fired too when nothing is on trial). The switch happens in
 * update, on the game's thread.
 */
public class ChangeDisplayModeEventListener implements IEventListener, Updatable
{
	public static final float CONFIRM_SECONDS = 15;
	
	private final EventManager em;
	private final TurboJMEGame game;
	private int[] requested;
	private int[] previous;
	private boolean revert = false;
	private float trialTime;
	
	public ChangeDisplayModeEventListener(EventManager em, TurboJMEGame game)
	{
		this.em = em;
		this.game = game;
	}
	
	public void handleEvent(ReceivedEvent event)
	{
		if (event.is("ChangeDisplayMode"))
		{
			requested = new int[] {
				Integer.parseInt(event.getArgumentValue("width")),
				Integer.parseInt(event.getArgumentValue("height")),
				Integer.parseInt(event.getArgumentValue("depth")),
				Integer.parseInt(event.getArgumentValue("frequency")),
				Boolean.parseBoolean(event.getArgumentValue("fullscreen")) ? 1 : 0 };
		}
		else if (event.is("RevertDisplayChange"))
			revert = true;
	}
	
	public void update(float tpf)
	{
		if (requested != null)
		{
			int[] mode = requested;
			requested = null;
			if (Arrays.equals(mode, getMode()))
			{
				// Confirmed (or nothing to change)
				if (previous != null) game.storeSafeDisplayMode();
				previous = null;
				return;
			}
			int[] from = previous != null ? previous : getMode();
			try
			{
				setMode(mode);
				previous = from;
				trialTime = 0;
				em.fireEvent("DisplayModeChanged");
			}
			catch (RuntimeException e)
			{
				Logger.getLogger(ChangeDisplayModeEventListener.class.getName()).log(Level.WARNING, "Could not set the display mode", e);
				setMode(from);
				game.storeSafeDisplayMode();
				previous = null;
				em.fireEvent("DisplayChangeFailed");
			}
			return;
		}
		if (previous == null)
		{
			// Nothing on trial (the mode asked for was the one in force): that mode stays
			if (revert)
				em.fireEvent("DisplayChangeReverted");
			revert = false;
			return;
		}
		trialTime += tpf;
		if (revert || trialTime > CONFIRM_SECONDS)
		{
			revert = false;
			setMode(previous);
			game.storeSafeDisplayMode();
			previous = null;
			em.fireEvent("DisplayChangeReverted");
		}
	}
	
	private int[] getMode()
	{
		GameSettings s = game.getSettings();
		return new int[] { s.getWidth(), s.getHeight(), s.getDepth(), s.getFrequency(), s.isFullscreen() ? 1 : 0 };
	}
	
	private void setMode(int[] mode)
	{
		game.setDisplayMode(mode[0], mode[1], mode[2], mode[3], mode[4] == 1);
	}
}
