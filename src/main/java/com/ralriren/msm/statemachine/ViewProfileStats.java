package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.statemachine.StateMachine;

/**
 * The current profile's races and best times ("ProfileStats" panel of "BetweenRacesGUIState");
 * its button or Escape goes back to the main menu.
 */
public class ViewProfileStats extends AbstractState
{
	public ViewProfileStats()
	{
		setName("ViewProfileStats");
	}

	protected void registerEvents(StateMachine machine)
	{
		machine.registerForEvent("ButtonPressed", this);
		machine.registerForEvent("EscapePressed", this);
	}

	public void onEnter(String from)
	{
		Screens.switchMenu(getStateMachine(), "ProfileStats");
		Screens.activate(getStateMachine(), "BetweenRacesGUIState", true);
	}

	public void onLeave()
	{
		Screens.activate(getStateMachine(), "BetweenRacesGUIState", false);
	}

	public void handleEvent(ReceivedEvent event)
	{
		getStateMachine().transitionToState("Menu");
	}
}
