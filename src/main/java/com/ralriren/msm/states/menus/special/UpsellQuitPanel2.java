/*
 * Reuses the quit upsell, pausing the set game state while the panel is shown and revealing the
 * lines by fading them in.
 */
package com.ralriren.msm.states.menus.special;

import com.jme.renderer.ColorRGBA;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.states.game.GameState;

/**
 * The quit upsell over the paused race (menu "UpsellQuit2"): its lines fade in one after another.
 * The race goes on when the panel is left.
 */
public class UpsellQuitPanel2 extends UpsellQuitPanel
{
	private static final long serialVersionUID = 1L;
	private static final ColorRGBA noAlpha = new ColorRGBA(1f, 1f, 1f, 0f);
	private static final ColorRGBA fullAlpha = new ColorRGBA(1f, 1f, 1f, 1f);
	private GameState gameState;

	public UpsellQuitPanel2(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("UpsellQuit2", width, height, guiHandler, settings);
	}

	public void setGameState(GameState gameState)
	{
		this.gameState = gameState;
	}

	@Override
	public void onActivate()
	{
		super.onActivate();
		// Without a game state set, the panel still shows but pauses and resumes nothing.
		if (gameState != null)
		{
			gameState.setPaused(true);
		}
		for (int i = 0; i < lines.length; i++)
		{
			final Label line = lines[i];
			// Each line turns fully transparent at once, so it stays hidden until its fade starts.
			line.getFader().setColor(noAlpha);
			getTaskManager().add(new Runnable()
			{
				public void run()
				{
					line.getFader().fadeTo(fullAlpha, .5f);
				}
			}, i * .6f);
		}
	}

	@Override
	public void onDeactivate()
	{
		super.onDeactivate();
		if (gameState != null)
		{
			gameState.setPaused(false);
		}
	}
}
