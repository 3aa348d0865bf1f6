package com.ralriren.msm.states.menus.special;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

/**
 * A message of up to four lines and "okButton" (menu "Message").
 */
public class MessagePanel extends LinesPanel
{
	private static final long serialVersionUID = 1L;

	public MessagePanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("Message", 4, width, height, guiHandler, settings);
		addButton(new MenuButton("okButton", "OK", 1, 1));
	}

	/** Shows the message, one line per line of its text. */
	public void setMessage(String message)
	{
		setLines(message.split("\n"));
	}
}
