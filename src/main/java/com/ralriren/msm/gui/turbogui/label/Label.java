package com.ralriren.msm.gui.turbogui.label;

import com.jme.image.Texture;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Spatial;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.TexturedQuad;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.utils.Font;

import java.io.IOException;

/**
 * One line of text in a named font, drawn as large as fits in the label's size (times its text
 * scale) and placed across the width by its alignment. The colour parameter is not used: every
 * caller passes null.
 */
public class Label extends BaseWidget
{
	private static final long serialVersionUID = 1L;
	private Font font;
	private String text;
	private TexturedQuad quad;
	private HorisontalAlignment alignment = HorisontalAlignment.CENTER;
	private float textScale = 1;
	private float imageWidth = 1;
	private float imageHeight = 1;

	public Label(String name, String text, float width, float height, String fontName, ColorRGBA color)
	{
		super(name, width, height);
		font = loadFont(fontName);
		quad = new TexturedQuad(name + "Text");
		attachChild(quad);
		setText(text);
	}

	/** The font of that name, loaded with no properties. */
	public static Font loadFont(String fontName)
	{
		try
		{
			return (Font)ResourceManager.getInstance().load("font", fontName, null);
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Cannot load font " + fontName, e);
		}
	}

	public void setText(String text)
	{
		if (text.equals(this.text))
		{
			return;
		}
		this.text = text;
		if (text.length() == 0)
		{
			quad.setCullHint(Spatial.CullHint.Always);
		}
		else
		{
			Texture texture = font.createTexture(text);
			imageWidth = texture.getImage().getWidth();
			imageHeight = texture.getImage().getHeight();
			quad.setTexture(texture, true);
			quad.setCullHint(Spatial.CullHint.Inherit);
		}
		resizeText();
	}

	public String getText()
	{
		return text;
	}

	@Override
	public void setSize(float width, float height)
	{
		super.setSize(width, height);
		resizeText();
	}

	public void setHorisontalAlignment(HorisontalAlignment alignment)
	{
		this.alignment = alignment;
		resizeText();
	}

	/** The share of the fitting size the text is drawn at. */
	public void setTextScale(float textScale)
	{
		this.textScale = textScale;
		resizeText();
	}

	private void resizeText()
	{
		float scale = Math.min(getWidth() / imageWidth, getHeight() / imageHeight) * textScale;
		float width = imageWidth * scale;
		quad.resize(width, imageHeight * scale);
		float x = 0;
		if (alignment == HorisontalAlignment.LEFT)
		{
			x = (width - getWidth()) * 0.5f;
		}
		else if (alignment == HorisontalAlignment.RIGHT)
		{
			x = (getWidth() - width) * 0.5f;
		}
		quad.setLocalTranslation(x, 0, 0);
	}
}
