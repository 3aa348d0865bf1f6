package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.statemachine.StateMachine;

/**
 * A career race being raced: Escape opens the in-game menu, and the finish state follows when the
 * race is over at the finish line.
 */
public class Race extends AbstractState
{
	private final GameState gameState;
	private final String finish;

	public Race(GameState gameState)
	{
		this("Race", "Finish", gameState);
	}

	protected Race(String name, String finish, GameState gameState)
	{
		setName(name);
		this.finish = finish;
		this.gameState = gameState;
	}

	protected void registerEvents(StateMachine machine)
	{
		machine.registerForEvent("EscapePressed", this);
		machine.registerForEvent("PassedFinishline", this);
	}

	public void onEnter(String from)
	{
		gameState.setPaused(false);
	}

	public void handleEvent(ReceivedEvent event)
	{
		if (event.is("EscapePressed"))
			getStateMachine().transitionToState("IngameMenu");
		else
			getStateMachine().transitionToState(finish);
	}
}
