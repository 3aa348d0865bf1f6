/*
 * Shuts the held game down on every event it receives, without looking at the event's name or
 * arguments.
 */
package com.ralriren.msm.states;

import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.game.TurboJMEGame;

/**
 * Ends the game on "Quit".
 */
public class QuitEventListener implements IEventListener
{
	private final TurboJMEGame game;
	
	public QuitEventListener(TurboJMEGame game)
	{
		this.game = game;
	}
	
	public void handleEvent(ReceivedEvent event)
	{
		game.shutdown();
	}
}
