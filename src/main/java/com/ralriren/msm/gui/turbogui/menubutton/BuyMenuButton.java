package com.ralriren.msm.gui.turbogui.menubutton;

/**
 * A text button for buying the game: it keeps pulsing even when not focused, to draw the eye.
 */
public class BuyMenuButton extends MenuButton
{
	private static final long serialVersionUID = 1L;

	public BuyMenuButton(String name, String text, float width, float height)
	{
		this(name, text, width, height, 1);
	}

	public BuyMenuButton(String name, String text, float width, float height, float textSize)
	{
		super(name, text, width, height, textSize);
		updateLook();
	}

	@Override
	protected void updateLook()
	{
		super.updateLook();
		if (isEnabled() && !isActive() && !isFocused())
		{
			getScaler().add(new AddCycleListener());
		}
	}
}
