/*
 * Reads a name from a text field and, when simulation mode is available, a difficulty toggled by a
 * button; Ok saves a new profile unless one with that name is found, makes the name current in the
 * settings and fires PreviousMenu. Each activation clears the field and focuses it, and Enter in
 * the field is passed on to Ok.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.textfield.TextField;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;

/**
 * Makes a new profile from a name and, where simulation mode is available, a difficulty, and makes
 * it current. An empty name is ignored and the panel stays open; a name that is already saved only
 * becomes current.
 */
public class NewProfileMenuPanel extends ColumnMenuPanel
{
	private TextField nameField;
	private TextButton difficultyButton;
	/**
	 * Stays Arcade when the difficulty button is never added, so without simulation mode every new
	 * profile is Arcade; onActivate does not reset it.
	 */
	private Difficulty difficulty = Difficulty.Arcade;

	public NewProfileMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("NewProfile", width, height, guiHandler, settings);
		addLabel("NewProfileLabel", "New profile name");
		RowLayout rowLayout = new RowLayout();
		layout.add(rowLayout);
		nameField = new TextField("NameTextField", "", 370, 70, 16, "menufont", "menufontover");
		// The same characters as the rename panel allows.
		nameField.setValidChars("abcdefghijklmnopqrstuvwxyz\u00e5\u00e4\u00f6ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c5\u00c4\u00d60123456789 _-.!()[]{}$");
		addWidget(nameField);
		rowLayout.add(nameField);
		if (Boolean.parseBoolean(settings.get("simulationModeAvailable", "false")))
		{
			difficultyButton = (TextButton)addButton(new TextButton("difficultyButton", textSize), layout, new IButtonClickedListener()
			{
				public void onClick(MenuButton button, Vector3f clickPos)
				{
					// Toggles between the two values only, e.g. Arcade to Simulation and back, and
					// relabels the button with the new one.
					difficulty = difficulty == Difficulty.Arcade ? Difficulty.Simulation : Difficulty.Arcade;
					difficultyButton.setText(difficulty.getName());
				}
			});
			difficultyButton.setText(difficulty.getName());
		}
		RowLayout buttonRow = new RowLayout();
		layout.add(buttonRow);
		addButton(new MenuButton("CancelButton", "Cancel", 1, 1, textSize), buttonRow, new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickPos)
			{
				getEventManager().fireEvent("PreviousMenu");
			}
		});
		MenuButton ok = addButton(new MenuButton("OkButton", "Ok", 1, 1, textSize), buttonRow, new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickPos)
			{
				apply();
			}
		});
		// Enter in the name field reaches Ok, so typing a name and pressing Enter runs apply.
		nameField.setEnterPassedOnToWidget(ok);
		layout.doLayout();
	}

	@Override
	public void onActivate()
	{
		super.onActivate();
		// Cleared on each activation so a name typed on the last visit is not shown again.
		nameField.setText("");
		getGuiHandler().focusWidget(nameField);
	}

	private void apply()
	{
		String name = nameField.getText();
		if (name == null || name.length() <= 0)
			return;
		// An existing profile keeps its saved difficulty; the chosen difficulty only applies to a
		// newly made one.
		if (Profile.findProfile(name) == null)
			new Profile(name, difficulty).save();
		Profile.setCurrentProfile(getSettings(), name);
		getEventManager().fireEvent("PreviousMenu");
	}
}
