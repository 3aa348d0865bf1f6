package com.ralriren.msm.states;

import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;

/**
 * The screen after every division is accomplished: congratulations above the credits.
 */
public class GameOverGameState extends CreditsGameState
{
	public GameOverGameState(String name, EventManager em, GameSettings settings)
	{
		super(name, em, settings, "Congratulations!\nYou have accomplished every division.\n\n\n");
	}
}
