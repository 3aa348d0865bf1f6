package com.ralriren.msm.gui.turbogui.label;

import com.jme.renderer.ColorRGBA;

/**
 * A label that, given several texts, shows each in turn for a while and starts over.
 */
public class AlternatingLabel extends Label
{
	private static final long serialVersionUID = 1L;
	private static final float SHOW_TIME = 1.5f;
	// No initialisers: Label's constructor already sets these through setText.
	private String[] texts;
	private int index;
	private float time;

	public AlternatingLabel(String name, String text, float width, float height, String fontName, ColorRGBA color)
	{
		super(name, text, width, height, fontName, color);
	}

	@Override
	public void setText(String text)
	{
		setText(new String[] { text });
	}

	public void setText(String... texts)
	{
		this.texts = texts;
		index = 0;
		time = 0;
		super.setText(texts[0]);
	}

	@Override
	public void updateGeometricState(float tpf, boolean initiator)
	{
		time += tpf;
		if (texts.length > 1 && time >= SHOW_TIME)
		{
			time = 0;
			index = (index + 1) % texts.length;
			super.setText(texts[index]);
		}
		super.updateGeometricState(tpf, initiator);
	}
}
