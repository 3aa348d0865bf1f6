package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;

/**
 * The current profile's races and best times ("ProfileStats" panel of "BetweenRacesGUIState");
 * its button or Escape goes back to the main menu.
 */
public class ViewProfileStats extends PanelState
{
	public ViewProfileStats()
	{
		super("ViewProfileStats", "ProfileStats");
	}

	public void handleEvent(ReceivedEvent event)
	{
		getStateMachine().transitionToState("Menu");
	}
}
