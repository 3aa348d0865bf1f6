package com.ralriren.msm.states.menus;

import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.ChangeDisplayModeEventListener;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

/**
 * Asks, after a display mode change, whether to keep the new mode. Keep confirms it by asking for
 * the same mode again and goes back to the previous menu; Revert, Escape or no answer within the
 * time shown fire "RevertDisplayChange". On "DisplayChangeReverted" or "DisplayChangeFailed" the
 * panel goes back to the previous menu, which then shows the mode in force.
 */
public class InfoMenuPanel extends ColumnMenuPanel implements IEventListener
{
	private Label infoLabel;
	private float timeLeft = -1;
	private String[][] modeArguments;

	public InfoMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("Info", width, height, guiHandler, settings);
		infoLabel = addLabel("infoLabel", "");
		addButton("keepButton", "Keep", new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickPos)
			{
				timeLeft = -1;
				getEventManager().fireEvent("ChangeDisplayMode", modeArguments);
				getEventManager().fireEvent("PreviousMenu");
			}
		});
		addButton("revertButton", "Revert", new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickPos)
			{
				revert();
			}
		});
		layout.doLayout();
	}

	/**
	 * Starts the time to keep the display mode just asked for with these "ChangeDisplayMode"
	 * arguments; the panel is shown next.
	 */
	public void askToKeepDisplayMode(String[][] modeArguments)
	{
		this.modeArguments = modeArguments;
		timeLeft = ChangeDisplayModeEventListener.CONFIRM_SECONDS;
		showTimeLeft();
	}

	private void showTimeLeft()
	{
		infoLabel.setText("Keep this display mode? " + (int)Math.ceil(timeLeft));
	}

	private void revert()
	{
		timeLeft = -1;
		getEventManager().fireEvent("RevertDisplayChange");
	}

	@Override
	public void setEventManager(EventManager eventManager)
	{
		super.setEventManager(eventManager);
		// Null while the menu state is built, before it has its event manager
		if (eventManager != null)
		{
			eventManager.registerListener("DisplayChangeReverted", this);
			eventManager.registerListener("DisplayChangeFailed", this);
		}
	}

	public void handleEvent(ReceivedEvent event)
	{
		timeLeft = -1;
		getEventManager().fireEvent("PreviousMenu");
	}

	@Override
	protected boolean handleEscape()
	{
		revert();
		return true;
	}

	@Override
	public void updateGeometricState(float tpf, boolean initiator)
	{
		super.updateGeometricState(tpf, initiator);
		if (timeLeft < 0)
			return;
		timeLeft -= tpf;
		if (timeLeft <= 0)
			revert();
		else
			showTimeLeft();
	}
}
