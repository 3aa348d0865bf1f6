package com.ralriren.msm.states.menus.special;

import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.IResizableWidget;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.states.menus.BaseMenuPanel;

import java.util.Arrays;

/**
 * A between-races panel with lines of text at the top, optional rows below them and a row of
 * buttons at the bottom. A button fires "ButtonPressed" with its name; the first one gets the
 * focus.
 */
class LinesPanel extends BaseMenuPanel
{
	private static final long serialVersionUID = 1L;
	protected Label[] lines;
	private VariableRowLayout rows = new VariableRowLayout();
	private float[] weights = new float[0];
	private RowLayout buttonRow = new RowLayout();
	private MenuButton firstButton;

	LinesPanel(String menuName, int numberOfLines, float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super(menuName, width, height, guiHandler, settings);
		ColumnLayout column = new ColumnLayout();
		lines = new Label[numberOfLines];
		for (int i = 0; i < numberOfLines; i++)
		{
			lines[i] = new Label(menuName + "Line" + i, "", 1, 1, "menufont", null);
			lines[i].setTextScale(.7f);
			column.add(lines[i]);
			addWidget(lines[i]);
		}
		rows.setPadding(0, 0);
		addRow(column, numberOfLines);
		setLayout(rows);
	}

	/**
	 * Adds a row under the previous ones, as high as its weight against the others (a line weighs
	 * 1). Rows are added before the buttons.
	 */
	protected void addRow(IResizableWidget row, float weight)
	{
		weights = Arrays.copyOf(weights, weights.length + 1);
		weights[weights.length - 1] = weight;
		rows.setRows(weights);
		rows.add(row);
	}

	/** Shows the texts in the lines from the top; lines without a text stay empty. */
	protected void setLines(String... texts)
	{
		for (int i = 0; i < lines.length; i++)
		{
			lines[i].setText(i < texts.length ? texts[i] : "");
		}
	}

	/** Adds the button to the bottom row; its click fires "ButtonPressed" with its name. */
	protected void addButton(MenuButton button)
	{
		if (firstButton == null)
		{
			firstButton = button;
			addRow(buttonRow, 1.5f);
		}
		button.addListener(new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f position)
			{
				press(button.getName());
			}
		});
		buttonRow.add(button);
		addWidget(button);
	}

	@Override
	public void onActivate()
	{
		super.onActivate();
		getLayout().doLayout();
		getGuiHandler().focusWidget(firstButton);
	}
}
