package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.IWidget;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.utils.Scheduling;

import java.util.ArrayList;

/**
 * A menu: a panel of widgets shown by a BaseMenuState under its menu name. Widget positions are
 * relative to the panel's centre. Widgets that take focus are linked in the order they are added
 * (each one's next is the one added after it) wherever the panel has not linked them itself. The
 * panel's buttons fire their events on its event manager, and its task manager runs while the
 * panel is shown; leaving the menu empties it.
 */
public class BaseMenuPanel extends BaseWidget
{
	private static final long serialVersionUID = 1L;
	protected float textSize = 1;
	private GuiHandler guiHandler;
	private GameSettings settings;
	private EventManager eventManager;
	private ArrayList<IWidget> layers = new ArrayList<IWidget>();
	private ILayout layout;
	private Scheduling taskManager = new Scheduling();

	public BaseMenuPanel(String menuName, float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super(menuName, width, height);
		this.guiHandler = guiHandler;
		this.settings = settings;
	}

	public void addWidget(IWidget widget)
	{
		IWidget last = null;
		for (IWidget layer : layers)
		{
			if (layer != widget && layer.isFocusable())
			{
				last = layer;
			}
		}
		if (last != null && widget.isFocusable())
		{
			if (last.getNextWidget() == null)
			{
				last.setNextWidget(widget);
			}
			if (widget.getPreviousWidget() == null)
			{
				widget.setPreviousWidget(last);
			}
		}
		if (!layers.contains(widget))
		{
			layers.add(widget);
		}
		attachChild(widget.getNode());
		widget.getNode().updateRenderState();
	}

	/**
	 * Adds the widget with its centre at the position; a relative coordinate is a fraction of the
	 * panel's width or height from its left or bottom edge.
	 */
	public void addWidget(IWidget widget, Vector2f position, boolean relativeX, boolean relativeY)
	{
		addWidget(widget);
		widget.setPosition(new Vector2f(relativeX ? (position.x - .5f) * getWidth() : position.x,
				relativeY ? (position.y - .5f) * getHeight() : position.y));
	}

	public void removeWidget(IWidget widget)
	{
		layers.remove(widget);
		detachChild(widget.getNode());
		if (guiHandler.getFocusedWidget() == widget)
		{
			guiHandler.focusWidget(null);
		}
	}

	public ArrayList<IWidget> getLayers()
	{
		return layers;
	}

	/** The widget of that name on the panel, or null. */
	public IWidget getLayer(String widgetName)
	{
		for (IWidget layer : layers)
		{
			if (widgetName.equals(layer.getName()))
			{
				return layer;
			}
		}
		return null;
	}

	/** Sets the layout that panel resizes lay out again; it gets the panel's size. */
	public void setLayout(ILayout layout)
	{
		this.layout = layout;
		layout.setSize(getWidth(), getHeight());
	}

	public ILayout getLayout()
	{
		return layout;
	}

	@Override
	public void setSize(float width, float height)
	{
		super.setSize(width, height);
		if (layout != null)
		{
			layout.setSize(width, height);
			layout.doLayout();
		}
	}

	public Scheduling getTaskManager()
	{
		return taskManager;
	}

	public EventManager getEventManager()
	{
		return eventManager;
	}

	public void setEventManager(EventManager eventManager)
	{
		this.eventManager = eventManager;
	}

	public GuiHandler getGuiHandler()
	{
		return guiHandler;
	}

	public GameSettings getSettings()
	{
		return settings;
	}

	/** Fires "ButtonPressed" with the button name; the state that shows the panel acts on it. */
	protected void press(String name)
	{
		getEventManager().fireEvent("ButtonPressed", new String[][] { { "name" }, { name } });
	}

	/** Called when the panel becomes the shown menu of an active state. */
	public void onActivate()
	{
	}

	/** Called when the panel stops being shown; pending tasks are dropped. */
	public void onDeactivate()
	{
		taskManager.clearSchedule();
	}

	/** Returns true when the panel has dealt with Escape itself. */
	protected boolean handleEscape()
	{
		return false;
	}

	@Override
	public void updateGeometricState(float tpf, boolean initiator)
	{
		taskManager.update(tpf);
		super.updateGeometricState(tpf, initiator);
	}
}
