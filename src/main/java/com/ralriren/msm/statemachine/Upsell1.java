package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.Game;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.statemachine.StateMachine;

/**
 * The demo's "GameOver": the upsell ("BetweenRacesGUIState" panels). A pick in the track list past
 * the demo's limit or at the end of its countdown shows "Upsell2" (which plays its replay through
 * the race), the end of the demo's career "Upsell1". Purchase opens the purchase page; the other
 * button or Escape goes back to the main menu.
 */
public class Upsell1 extends AbstractState
{
	private String panel;

	public Upsell1(GameState gameState)
	{
		setName("GameOver");
	}

	protected void registerEvents(StateMachine machine)
	{
		machine.registerForEvent("ButtonPressed", this);
		machine.registerForEvent("EscapePressed", this);
	}

	public void onEnter(String from)
	{
		panel = "ChooseTrack".equals(from) ? "Upsell2" : "Upsell1";
		Screens.switchMenu(getStateMachine(), panel);
		Screens.activate(getStateMachine(), "BetweenRacesGUIState", true);
	}

	public void onLeave()
	{
		Screens.activate(getStateMachine(), "BetweenRacesGUIState", false);
	}

	public void handleEvent(ReceivedEvent event)
	{
		if (event.argumentIs("name", "purchaseButton"))
			Game.buy(panel.toLowerCase());
		else
			getStateMachine().transitionToState("Menu");
	}
}
