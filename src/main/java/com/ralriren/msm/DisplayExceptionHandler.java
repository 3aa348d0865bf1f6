package com.ralriren.msm;

import com.jme.system.GameSettings;
import com.ralriren.game.ExceptionHandler;
import com.ralriren.game.TurboJMEGame;

/**
 * The error handler of the settings phase, while the display is created, where a display mode
 * that cannot be set is the likely error: it puts the last safe display settings ("SafeGame*")
 * back for the next start, then reports like ExceptionHandler.
 */
public class DisplayExceptionHandler extends ExceptionHandler
{
	public DisplayExceptionHandler(TurboJMEGame game, String website, String errorReportPath, GameSettings settings)
	{
		super(game, game.getGameName(), website, errorReportPath, settings);
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		settings.setInt("GameWidth", settings.getInt("SafeGameWidth", Game.DEFAULT_WINDOWED_WIDTH));
		settings.setInt("GameHeight", settings.getInt("SafeGameHeight", Game.DEFAULT_WINDOWED_HEIGHT));
		settings.setInt("GameDepth", settings.getInt("SafeGameDepth", 32));
		settings.setInt("GameFrequency", settings.getInt("SafeGameFrequency", 60));
		settings.setBoolean("GameFullscreen", settings.getBoolean("SafeGameFullscreen", false));
		settings.setInt("GameDepthBits", settings.getInt("SafeGameDepthBits", 8));
		settings.setBoolean("ChangingDisplayMode", false);
		super.uncaughtException(t, e);
	}
	
	@Override
	protected String getMessage(Throwable e)
	{
		return "The display could not be set up: " + e + "\n\n" + gameName + " will start with safe display settings next time."
				+ "\nDo you want to send an error report?";
	}
}
