package com.ralriren.msm.states.menus;

import com.jme.input.InputHandler;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.jmex.game.state.BasicGameState;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.states.MsmGameStateException;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/**
 * A game state showing one of its menus at a time through its GuiHandler. initGUI, which
 * subclasses write, runs in the constructor once the settings are set. On the global event
 * manager, "SwitchMenu" with "menu" shows the state's panel of that name (sliding the old one
 * out and the new one in unless "noTransition" is "true"), and, while active, "PreviousMenu"
 * goes back to the menu shown before. Escape goes to the shown panel's handleEscape, else fires
 * "EscapePressed". Input is taken only while the input handler given is enabled. No GUI skin is
 * read: the widgets draw themselves with the fonts and images.
 */
public abstract class BaseMenuState extends BasicGameState implements IEventListener
{
	private static final float TRANSITION_TIME = .5f;
	private static final float TRANSITION_DAMPING = .4f;
	protected GameSettings settings;
	protected ArrayList<BaseMenuPanel> menus = new ArrayList<BaseMenuPanel>();
	private GuiHandler gui;
	private EventManager globalEventManager;
	private BaseMenuPanel currentMenu;
	private ArrayList<BaseMenuPanel> previousMenus = new ArrayList<BaseMenuPanel>();
	private Vector2f panelPosition = new Vector2f(.5f, .5f);
	private String menuToSwitchToWhenReady;
	private boolean transition = false;
	private boolean backwards = false;
	private int displayWidth;
	private int displayHeight;

	public BaseMenuState(String name, GameSettings settings, URL guiSkinURL)
	{
		this(name, settings, guiSkinURL, null);
	}

	public BaseMenuState(String name, GameSettings settings, URL guiSkinURL, InputHandler inputHandler)
	{
		super(name);
		this.settings = settings;
		gui = new GuiHandler(inputHandler);
		rootNode.attachChild(gui.getNode());
		gui.setEscapeAction(new Runnable()
		{
			public void run()
			{
				escape();
			}
		});
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		initGUI();
	}

	/** Builds the menus; called from the constructor. */
	protected abstract void initGUI();

	public GuiHandler getGui()
	{
		return gui;
	}

	public GameSettings getSettings()
	{
		return settings;
	}

	/** Where panels are centred, as fractions of the display's width and height. */
	public void setPanelPosition(float x, float y)
	{
		panelPosition.set(x, y);
	}

	/** The menu of that name is shown as soon as it is added. */
	public void setMenuToSwitchToWhenReady(String menuName)
	{
		menuToSwitchToWhenReady = menuName;
	}

	public void addMenu(BaseMenuPanel menu)
	{
		menus.add(menu);
		menu.setEventManager(globalEventManager);
		if (menu.getName().equals(menuToSwitchToWhenReady))
		{
			menuToSwitchToWhenReady = null;
			transition = false;
			setCurrentMenu(menu);
		}
	}

	public BaseMenuPanel getCurrentMenu()
	{
		return currentMenu;
	}

	/** The manager the state listens on; its menus fire their events on it too. */
	public void setGlobalEventManager(EventManager eventManager)
	{
		globalEventManager = eventManager;
		for (BaseMenuPanel menu : menus)
		{
			menu.setEventManager(eventManager);
		}
		eventManager.registerListener("SwitchMenu", this);
		eventManager.registerListener("PreviousMenu", this);
	}

	public EventManager getGlobalEventManager()
	{
		return globalEventManager;
	}

	public void handleEvent(ReceivedEvent event)
	{
		if (event.is("SwitchMenu"))
		{
			for (BaseMenuPanel menu : menus)
			{
				if (menu.getName().equals(event.getArgumentValue("menu")))
				{
					if (menu == currentMenu)
					{
						// Shown again: the panel refreshes as on any showing.
						if (isActive())
						{
							menu.onDeactivate();
							menu.onActivate();
						}
					}
					else
					{
						if (currentMenu != null)
						{
							previousMenus.add(currentMenu);
						}
						transition = !event.argumentIs("noTransition", "true");
						backwards = false;
						setCurrentMenu(menu);
					}
					return;
				}
			}
		}
		else if (event.is("PreviousMenu") && isActive() && !previousMenus.isEmpty())
		{
			transition = true;
			backwards = true;
			setCurrentMenu(previousMenus.remove(previousMenus.size() - 1));
		}
	}

	/** Shows the menu instead of the current one; each is told when the state is active. */
	protected void setCurrentMenu(BaseMenuPanel menu)
	{
		BaseMenuPanel old = currentMenu;
		currentMenu = menu;
		gui.focusWidget(null);
		float shift = backwards ? DisplaySystem.getDisplaySystem().getWidth() : -DisplaySystem.getDisplaySystem().getWidth();
		if (old != null)
		{
			if (isActive())
			{
				old.onDeactivate();
			}
			hide(old, shift);
		}
		if (menu != null)
		{
			menu.getMover().clearListeners();
			menu.getMover().setDamping(TRANSITION_DAMPING);
			gui.addWidget(menu, panelPosition, true, true);
			if (transition)
			{
				Vector3f target = menu.getLocalTranslation().clone();
				menu.getMover().setPosition(target.x - shift, target.y, target.z);
				menu.getMover().translateTo(target, TRANSITION_TIME, 0);
			}
			if (isActive())
			{
				menu.onActivate();
			}
		}
	}

	private void hide(final BaseMenuPanel panel, float shift)
	{
		panel.getMover().clearListeners();
		if (!transition)
		{
			gui.removeWidget(panel);
			return;
		}
		panel.getMover().setDamping(TRANSITION_DAMPING);
		panel.getMover().translateTo(panel.getLocalTranslation().add(shift, 0, 0), TRANSITION_TIME, 0);
		panel.getMover().add(new IControllerListener()
		{
			public void controllerTaskFinished(AbstractSpatialController controller)
			{
				if (panel != currentMenu)
				{
					gui.removeWidget(panel);
				}
			}
		});
	}

	private void escape()
	{
		if (currentMenu == null || !currentMenu.handleEscape())
		{
			if (globalEventManager != null)
			{
				globalEventManager.fireEvent("EscapePressed");
			}
		}
	}

	@Override
	public void setActive(boolean active)
	{
		boolean wasActive = isActive();
		super.setActive(active);
		if (active && !wasActive)
		{
			try
			{
				onActivate();
			}
			catch (IOException e)
			{
				throw new MsmGameStateException(e);
			}
		}
		else if (!active && wasActive)
		{
			gui.stopListening();
			if (currentMenu != null)
			{
				currentMenu.onDeactivate();
			}
		}
	}

	/** Called when the state becomes active: the shown panel is activated. */
	protected void onActivate() throws IOException
	{
		if (currentMenu != null)
		{
			currentMenu.onActivate();
		}
	}

	@Override
	public void update(float tpf)
	{
		gui.update(tpf);
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		if (display.getWidth() != displayWidth || display.getHeight() != displayHeight)
		{
			displayWidth = display.getWidth();
			displayHeight = display.getHeight();
			resizeGui(new Vector2f(displayWidth, displayHeight));
		}
		super.update(tpf);
	}

	/** Called when the display has a new size: the shown panel is centred again. */
	protected void resizeGui(Vector2f newSize)
	{
		if (currentMenu != null)
		{
			currentMenu.setPosition(new Vector2f(panelPosition.x * newSize.x, panelPosition.y * newSize.y));
		}
	}
}
