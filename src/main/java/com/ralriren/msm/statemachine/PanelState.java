package com.ralriren.msm.statemachine;

import com.ralriren.statemachine.StateMachine;

/**
 * A state that shows one panel of "BetweenRacesGUIState" while it is current and handles the
 * panel's buttons and Escape.
 */
abstract class PanelState extends AbstractState
{
	/** The panel shown on entering */
	protected String panel;

	PanelState(String name, String panel)
	{
		setName(name);
		this.panel = panel;
	}

	protected void registerEvents(StateMachine machine)
	{
		machine.registerForEvent("ButtonPressed", this);
		machine.registerForEvent("EscapePressed", this);
	}

	public void onEnter(String from)
	{
		Screens.switchMenu(getStateMachine(), panel);
		Screens.activate(getStateMachine(), "BetweenRacesGUIState", true);
	}

	public void onLeave()
	{
		Screens.activate(getStateMachine(), "BetweenRacesGUIState", false);
	}
}
