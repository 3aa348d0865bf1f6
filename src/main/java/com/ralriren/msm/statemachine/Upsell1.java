package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.Game;
import com.ralriren.msm.states.game.GameState;

/**
 * The demo's "GameOver": the upsell ("BetweenRacesGUIState" panels). A pick in the track list past
 * the demo's limit or at the end of its countdown shows "Upsell2" (which plays its replay through
 * the race), the end of the demo's career "Upsell1". Purchase opens the purchase page; the other
 * button or Escape goes back to the main menu.
 */
public class Upsell1 extends PanelState
{
	public Upsell1(GameState gameState)
	{
		super("GameOver", "Upsell1");
	}

	public void onEnter(String from)
	{
		panel = "ChooseTrack".equals(from) ? "Upsell2" : "Upsell1";
		super.onEnter(from);
	}

	public void handleEvent(ReceivedEvent event)
	{
		if (event.argumentIs("name", "purchaseButton"))
			Game.buy(panel.toLowerCase());
		else
			getStateMachine().transitionToState("Menu");
	}
}
