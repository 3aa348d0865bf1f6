package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.statemachine.StateMachine;

/**
 * The menu over a paused race (the "InGame" panel of "MenuState"), entered on Escape in a race:
 * resume goes back to the race, restart prepares it again and goes to its countdown, and quit, once
 * confirmed, to the main menu.
 */
public class IngameMenu extends AbstractState
{
	private final GameState gameState;
	/** The race state the menu was opened from */
	private String race;

	public IngameMenu(GameState gameState)
	{
		setName("IngameMenu");
		this.gameState = gameState;
	}

	protected void registerEvents(StateMachine machine)
	{
		machine.registerForEvent("ButtonPressed", this);
	}

	public void onEnter(String from)
	{
		race = from;
		gameState.setPaused(true);
		Screens.switchMenu(getStateMachine(), "InGame");
		Screens.activate(getStateMachine(), "MenuState", true);
	}

	public void onLeave()
	{
		// The state entered next unpauses the race
		Screens.activate(getStateMachine(), "MenuState", false);
	}

	public void handleEvent(ReceivedEvent event)
	{
		String name = event.getArgumentValue("name");
		if ("resumeButton".equals(name))
			getStateMachine().transitionToState(race);
		else if ("restartButton".equals(name))
			// The countdowns' transitions from here prepare the raced track again
			getStateMachine().transitionToState(race.replace("Race", "Countdown"));
		else if ("quitRaceButton".equals(name))
			getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][] { { "menu" }, { "Confirm" } });
		else if ("noButton".equals(name))
			getStateMachine().getEventManager().fireEvent("PreviousMenu");
		else if ("yesButton".equals(name))
			getStateMachine().transitionToState("Menu");
	}
}
