package com.ralriren.msm.states.menus;

import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Logger;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * Chooses a display mode among those LWJGL offers (clicking the mode steps to the next one) and
 * fullscreen or windowed. Apply fires "ChangeDisplayMode" with the chosen mode and shows the info
 * panel, which asks to keep it.
 */
public class VideoMenuPanel extends ColumnMenuPanel
{
	private InfoMenuPanel infoPanel;
	private TextButton modeButton;
	private TextButton fullscreenButton;
	/** Each mode as width, height, depth and frequency; the first is the mode in the settings. */
	private ArrayList<int[]> modes = new ArrayList<int[]>();
	private int mode;
	private boolean listed;
	private boolean fullscreen;

	public VideoMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings, InfoMenuPanel infoPanel)
	{
		super("Video", width, height, guiHandler, settings);
		this.infoPanel = infoPanel;
		modeButton = (TextButton)addButton(new TextButton("displayModeButton", textSize), layout, new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickPos)
			{
				if (!listed)
					listModes();
				mode = (mode + 1) % modes.size();
				showChoice();
			}
		});
		fullscreenButton = (TextButton)addButton(new TextButton("fullscreenButton", textSize), layout, new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickPos)
			{
				fullscreen = !fullscreen;
				showChoice();
			}
		});
		addButton("applyButton", "Apply", new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickPos)
			{
				apply();
			}
		});
		addBackButton();
		layout.doLayout();
	}

	/**
	 * Starts from the mode in the settings; the modes LWJGL offers are listed when first stepped
	 * to.
	 */
	@Override
	public void onActivate()
	{
		super.onActivate();
		GameSettings s = getSettings();
		modes.clear();
		modes.add(new int[] { s.getWidth(), s.getHeight(), s.getDepth(), s.getFrequency() });
		listed = false;
		mode = 0;
		fullscreen = s.isFullscreen();
		showChoice();
	}

	private void listModes()
	{
		listed = true;
		try
		{
			DisplayMode[] available = Display.getAvailableDisplayModes();
			Arrays.sort(available, Comparator.comparingInt(DisplayMode::getWidth).thenComparingInt(DisplayMode::getHeight)
					.thenComparingInt(DisplayMode::getBitsPerPixel).thenComparingInt(DisplayMode::getFrequency));
			for (DisplayMode m : available)
			{
				int[] values = new int[] { m.getWidth(), m.getHeight(), m.getBitsPerPixel(), m.getFrequency() };
				if (!Arrays.equals(modes.get(0), values))
					modes.add(values);
			}
		}
		catch (LWJGLException e)
		{
			Logger.getLogger(VideoMenuPanel.class.getName()).warning("Could not list the display modes: " + e);
		}
	}

	private void showChoice()
	{
		int[] m = modes.get(mode);
		modeButton.setText(m[0] + "x" + m[1] + "x" + m[2] + " @" + m[3] + "Hz");
		fullscreenButton.setText(fullscreen ? "Fullscreen" : "Windowed");
	}

	private void apply()
	{
		int[] m = modes.get(mode);
		String[][] arguments = new String[][] { { "width", "height", "depth", "frequency", "fullscreen" },
				{ "" + m[0], "" + m[1], "" + m[2], "" + m[3], "" + fullscreen } };
		infoPanel.askToKeepDisplayMode(arguments);
		getEventManager().fireEvent("ChangeDisplayMode", arguments);
		getEventManager().fireEvent("SwitchMenu", new String[][] { { "menu" }, { "Info" } });
	}
}
