package com.ralriren.msm.states.menus.special;

import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.states.menus.BaseMenuPanel;
import com.ralriren.utils.controllers.IControllerListener;

import java.util.ArrayList;

/**
 * A panel of choices: a title, a grid of buttons, each with a line under it ("Accomplished",
 * "Locked" or a time), and a row of buttons at the bottom. A locked choice's button is disabled.
 * A choice just accomplished or unlocked first shows its old look; startEffects changes it to
 * the new one with a bounce. Focus goes round the choices and the bottom buttons.
 */
class ChoicePanel extends BaseMenuPanel
{
	private static final long serialVersionUID = 1L;
	static final String ACCOMPLISHED = "Accomplished";
	static final String LOCKED = "Locked";
	private static final float EFFECT_STEP = .4f;
	protected MenuButton[] buttons = new MenuButton[0];
	private Label[] infos = new Label[0];
	private Label title;
	private RowLayout bottomRow = new RowLayout();
	private ArrayList<MenuButton> bottomButtons = new ArrayList<MenuButton>();
	private ArrayList<Runnable> effects = new ArrayList<Runnable>();
	private MenuButton focusButton;

	ChoicePanel(String menuName, float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super(menuName, width, height, guiHandler, settings);
		title = new Label(menuName + "Title", "", 1, 1, "menufont", null);
		addWidget(title);
	}

	protected void addBottomButton(String name, String text, IButtonClickedListener listener)
	{
		MenuButton button = new MenuButton(name, text, 1, 1);
		button.addListener(listener);
		bottomRow.add(button);
		bottomButtons.add(button);
		addWidget(button);
	}

	/** Called when the button of a choice is clicked. */
	protected void chosen(int index)
	{
	}

	/**
	 * Replaces the choices by one button per text, named prefix and index, in rows of the given
	 * number of columns. The effects not yet started are dropped.
	 */
	protected void build(String titleText, String prefix, String[] texts, int columns)
	{
		for (int i = 0; i < buttons.length; i++)
		{
			removeWidget(buttons[i]);
			removeWidget(infos[i]);
		}
		effects.clear();
		focusButton = null;
		title.setText(titleText);
		buttons = new MenuButton[texts.length];
		infos = new Label[texts.length];
		ArrayList<MenuButton> ring = new ArrayList<MenuButton>();
		ColumnLayout grid = new ColumnLayout();
		RowLayout row = null;
		for (int i = 0; i < texts.length; i++)
		{
			if (i % columns == 0)
			{
				row = new RowLayout();
				grid.add(row);
			}
			final int index = i;
			buttons[i] = new MenuButton(prefix + i, texts[i], 1, 1);
			buttons[i].addListener(new IButtonClickedListener()
			{
				public void onClick(MenuButton button, Vector3f position)
				{
					chosen(index);
				}
			});
			infos[i] = new Label(prefix + "Info" + i, "", 1, 1, "menufontover", null);
			infos[i].setTextScale(.5f);
			VariableRowLayout cell = new VariableRowLayout();
			cell.setRows(2, 1);
			cell.add(buttons[i]);
			cell.add(infos[i]);
			row.add(cell);
			ring.add(buttons[i]);
		}
		// Empty places keep the last row's columns as wide as the others.
		for (int i = texts.length; i % columns != 0; i++)
		{
			row.add(null);
		}
		ring.addAll(bottomButtons);
		for (int i = 0; i < ring.size(); i++)
		{
			ring.get(i).setNextWidget(ring.get((i + 1) % ring.size()));
			ring.get((i + 1) % ring.size()).setPreviousWidget(ring.get(i));
		}
		for (int i = 0; i < texts.length; i++)
		{
			addWidget(buttons[i]);
			addWidget(infos[i]);
		}
		VariableRowLayout layout = new VariableRowLayout();
		layout.setRows(1, 6, 1);
		layout.setPadding(0, 0);
		layout.add(title);
		layout.add(grid);
		layout.add(bottomRow);
		setLayout(layout);
		layout.doLayout();
	}

	/**
	 * Gives the choice its look. A choice in the list of those just accomplished or just unlocked
	 * (the lists may be null) shows its old look until its effect.
	 */
	protected void show(int index, final boolean unlocked, final String info, ArrayList<Integer> justAccomplished,
			ArrayList<Integer> justUnlocked)
	{
		final MenuButton button = buttons[index];
		final Label label = infos[index];
		boolean nowAccomplished = justAccomplished != null && justAccomplished.contains(index);
		if (!nowAccomplished && (justUnlocked == null || !justUnlocked.contains(index)))
		{
			button.setEnabled(unlocked);
			label.setText(info);
			return;
		}
		button.setEnabled(nowAccomplished);
		label.setText(nowAccomplished ? "" : LOCKED);
		effects.add(new Runnable()
		{
			public void run()
			{
				button.setEnabled(unlocked);
				label.setText(info);
				button.getScaler().clearScalingQueue();
				button.getScaler().scaleTo(new Vector3f(1.5f, 1.5f, 1), .2f, .2f);
				button.getScaler().addScalingToQueue(new Vector3f(1, 1, 1), .3f, .3f);
			}
		});
	}

	/** The choice that gets the focus when the panel is shown. */
	protected void setFocusChoice(int index)
	{
		focusButton = buttons[index];
	}

	/**
	 * Plays the effects of the choices that have just changed, one after another, and then
	 * calls the listener; at once when there are none.
	 */
	public void startEffects(final IControllerListener whenDone)
	{
		if (effects.isEmpty())
		{
			whenDone.controllerTaskFinished(null);
			return;
		}
		for (int i = 0; i < effects.size(); i++)
		{
			getTaskManager().add(effects.get(i), i * EFFECT_STEP);
		}
		getTaskManager().add(new Runnable()
		{
			public void run()
			{
				whenDone.controllerTaskFinished(null);
			}
		}, effects.size() * EFFECT_STEP + .3f);
		effects.clear();
	}

	@Override
	public void onActivate()
	{
		super.onActivate();
		getGuiHandler().focusWidget(focusButton);
	}
}
