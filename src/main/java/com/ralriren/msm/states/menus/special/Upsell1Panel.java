/*
 * Ends the demo with a fixed four-line message and two buttons whose presses are left to the menu
 * state.
 */
package com.ralriren.msm.states.menus.special;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.gui.turbogui.menubutton.BuyMenuButton;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

/**
 * The demo's end (menu "Upsell1"), with "purchaseButton" (the state opens the purchase page) and
 * "backButton".
 */
public class Upsell1Panel extends LinesPanel
{
	private static final long serialVersionUID = 1L;

	public Upsell1Panel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("Upsell1", 4, width, height, guiHandler, settings);
		setLines("This is the end of the demo", "", "Get the full version for all 52 tracks,", "5 divisions and 5 power-ups");
		// Added first, so the purchase button is the one focused when the panel is activated.
		addButton(new BuyMenuButton("purchaseButton", "Purchase Now", 1, 1));
		addButton(new MenuButton("backButton", "Back", 1, 1));
	}
}
