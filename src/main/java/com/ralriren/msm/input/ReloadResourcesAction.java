package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.ralriren.event.typesafe.EventManager;

/**
 * Fires "ReloadResources" when its key is pressed, so the ResourceManager reads the resource files
 * again.
 */
public class ReloadResourcesAction extends InputAction
{
	private final EventManager em;
	
	public ReloadResourcesAction(EventManager em)
	{
		this.em = em;
	}
	
	public void performAction(InputActionEvent evt)
	{
		if (evt.getTriggerPressed()) em.fireEvent("ReloadResources");
	}
}
