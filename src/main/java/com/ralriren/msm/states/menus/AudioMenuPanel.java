package com.ralriren.msm.states.menus;

import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.VariableColumnLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.sound.SFX;

/**
 * One volume row per label and settings key: "-" and "+" change the volume (0 to 1) in steps of a
 * tenth, store it under the row's key and play the row's preview sound, if it has one, at that
 * volume.
 */
public class AudioMenuPanel extends ColumnMenuPanel
{
	private String[][] rows;
	private Label[] valueLabels;
	private SFX[] previewSFXs;

	public AudioMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings, String[][] labelAndSettingKey,
			SFX[] previewSFXs)
	{
		super("Audio", width, height, guiHandler, settings);
		this.rows = labelAndSettingKey;
		this.previewSFXs = previewSFXs;
		valueLabels = new Label[rows.length];
		for (int i = 0; i < rows.length; i++)
		{
			final int row = i;
			// The label takes half the row; "-", the volume and "+" share the rest.
			VariableColumnLayout rowLayout = new VariableColumnLayout();
			rowLayout.setColumns(3, 1, 1, 1);
			layout.add(rowLayout);
			addLabel(rows[i][1] + "Label", rows[i][0], rowLayout);
			addButton(new MenuButton(rows[i][1] + "Down", "-", 50, 50, textSize), rowLayout, new IButtonClickedListener()
			{
				public void onClick(MenuButton button, Vector3f clickPos)
				{
					changeVolume(row, -0.1f);
				}
			});
			valueLabels[i] = addLabel(rows[i][1] + "Value", "", rowLayout);
			addButton(new MenuButton(rows[i][1] + "Up", "+", 50, 50, textSize), rowLayout, new IButtonClickedListener()
			{
				public void onClick(MenuButton button, Vector3f clickPos)
				{
					changeVolume(row, 0.1f);
				}
			});
		}
		addBackButton();
		layout.doLayout();
	}

	private void changeVolume(int row, float change)
	{
		float volume = Math.round((getSettings().getFloat(rows[row][1], 1f) + change) * 10) / 10f;
		getSettings().setFloat(rows[row][1], Math.max(0f, Math.min(1f, volume)));
		showVolume(row);
		if (previewSFXs != null && previewSFXs[row] != null)
			previewSFXs[row].play(rows[row][1]);
	}

	private void showVolume(int row)
	{
		valueLabels[row].setText(Math.round(getSettings().getFloat(rows[row][1], 1f) * 100) + "%");
	}

	@Override
	public void onActivate()
	{
		super.onActivate();
		for (int i = 0; i < rows.length; i++)
			showVolume(i);
	}
}
