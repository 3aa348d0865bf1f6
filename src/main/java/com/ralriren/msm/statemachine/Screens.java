package com.ralriren.msm.statemachine;

import com.ralriren.statemachine.StateMachine;

/**
 * The events by which the states show and hide the game's screens: jME states through the
 * "ActivateState"/"DeactivateState" events, menu panels through "SwitchMenu".
 */
final class Screens
{
	private Screens()
	{
	}

	static void activate(StateMachine machine, String stateName, boolean active)
	{
		machine.getEventManager().fireEvent(active ? "ActivateState" : "DeactivateState",
				new String[][] { { "stateName" }, { stateName } });
	}

	/** Shows the panel of that name without sliding it in. */
	static void switchMenu(StateMachine machine, String menu)
	{
		machine.getEventManager().fireEvent("SwitchMenu", new String[][] { { "menu", "noTransition" }, { menu, "true" } });
	}
}
