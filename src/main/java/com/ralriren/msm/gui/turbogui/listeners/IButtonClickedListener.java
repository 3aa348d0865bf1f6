package com.ralriren.msm.gui.turbogui.listeners;

import com.jme.math.Vector3f;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

/**
 * Told when a menu button is clicked, with the screen point of the click.
 */
public interface IButtonClickedListener
{
	public void onClick(MenuButton button, Vector3f clickPos);
}
