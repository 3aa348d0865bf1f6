package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

/**
 * A menu panel whose labels and buttons stand in one column, laid out like the main menu's. Its
 * buttons fire "ButtonPressed" with their name, "SwitchMenu" to another menu or "PreviousMenu", and
 * focus wraps from the last button to the first. Escape presses the panel's escape button when it
 * names one, else goes back to the previous menu. The panel lays the column out again when
 * resized.
 */
class ColumnMenuPanel extends BaseMenuPanel
{
	protected ILayout layout;
	/** The name of the button Escape presses, or null to go back to the previous menu. */
	protected String escapeButton;
	private MenuButton firstButton;
	private MenuButton lastButton;

	ColumnMenuPanel(String menuName, float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super(menuName, width, height, guiHandler, settings);
		layout = new ColumnLayout(new Vector2f(), width, height, 0.024f, 0.25f);
		setLayout(layout);
	}

	protected Label addLabel(String name, String text)
	{
		return addLabel(name, text, layout);
	}

	protected Label addLabel(String name, String text, ILayout into)
	{
		Label label = new Label(name, text, 1, 1, "menufont", null);
		addWidget(label);
		into.add(label);
		return label;
	}

	/**
	 * A button whose click fires "ButtonPressed" with its name; the state that shows the panel acts
	 * on it.
	 */
	protected MenuButton addButton(String name, String text)
	{
		return addButton(name, text, new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickPos)
			{
				press(button.getName());
			}
		});
	}

	protected MenuButton addSwitchButton(String name, String text, final String menu)
	{
		return addButton(name, text, new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickPos)
			{
				getEventManager().fireEvent("SwitchMenu", new String[][] { { "menu" }, { menu } });
			}
		});
	}

	protected MenuButton addBackButton()
	{
		return addButton("backButton", "Back", new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickPos)
			{
				getEventManager().fireEvent("PreviousMenu");
			}
		});
	}

	protected MenuButton addButton(String name, String text, IButtonClickedListener listener)
	{
		return addButton(new MenuButton(name, text, 200, 50, textSize), layout, listener);
	}

	/**
	 * Adds the button to the panel and to the given layout and links it into the focus chain.
	 */
	protected MenuButton addButton(MenuButton button, ILayout into, IButtonClickedListener listener)
	{
		addWidget(button, new Vector2f(0.5f, 0.5f), true, true);
		button.addListener(listener);
		into.add(button);
		if (firstButton == null)
			firstButton = button;
		else
		{
			lastButton.setNextWidget(button);
			button.setPreviousWidget(lastButton);
		}
		button.setNextWidget(firstButton);
		firstButton.setPreviousWidget(button);
		lastButton = button;
		return button;
	}

	@Override
	public void onActivate()
	{
		super.onActivate();
		getGuiHandler().focusWidget(firstButton);
	}

	@Override
	protected boolean handleEscape()
	{
		if (escapeButton != null)
			press(escapeButton);
		else
			getEventManager().fireEvent("PreviousMenu");
		return true;
	}

	/**
	 * A button whose text can change, to show the value it sets.
	 */
	static class TextButton extends MenuButton
	{
		TextButton(String name, float textSize)
		{
			super(name, "", 200, 50, textSize);
		}

		void setText(String text)
		{
			((Label)defaultLayer).setText(text);
			((Label)focusLayer).setText(text);
		}
	}
}
