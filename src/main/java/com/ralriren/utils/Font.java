package com.ralriren.utils;

import com.jme.image.Texture;
import com.jme.image.Texture2D;
import com.jme.util.TextureManager;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * A font drawn with one of Java's own fonts, in one colour with an optional outline, into
 * textures of whole lines of text. Each character advances by its own width times the
 * character spacing factor.
 */
public class Font
{
	private java.awt.Font font;
	private Color color;
	private Color outline;
	private float charSpacingFactor;
	private FontMetrics metrics;

	public Font(java.awt.Font font, Color color, Color outline, float charSpacingFactor)
	{
		this.font = font;
		this.color = color;
		this.outline = outline;
		this.charSpacingFactor = charSpacingFactor;
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		metrics = g.getFontMetrics(font);
		g.dispose();
	}

	/** The text drawn on a transparent image as high as the font's line. */
	public BufferedImage render(String text)
	{
		int border = outline != null ? Math.max(1, font.getSize() / 16) : 0;
		float width = 0;
		for (int i = 0; i < text.length(); i++)
		{
			width += metrics.charWidth(text.charAt(i)) * charSpacingFactor;
		}
		BufferedImage image = new BufferedImage(Math.max(1, (int)Math.ceil(width) + 2 * border),
				metrics.getAscent() + metrics.getDescent() + 2 * border, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		if (outline != null)
		{
			g.setColor(outline);
			for (int dx = -border; dx <= border; dx += border)
			{
				for (int dy = -border; dy <= border; dy += border)
				{
					draw(g, text, border + dx, border + metrics.getAscent() + dy);
				}
			}
		}
		g.setColor(color);
		draw(g, text, border, border + metrics.getAscent());
		g.dispose();
		return image;
	}

	private void draw(Graphics2D g, String text, float x, float y)
	{
		for (int i = 0; i < text.length(); i++)
		{
			g.drawString(String.valueOf(text.charAt(i)), x, y);
			x += metrics.charWidth(text.charAt(i)) * charSpacingFactor;
		}
	}

	/** A new texture of the text, smoothed when drawn smaller than made. */
	public Texture createTexture(String text)
	{
		Texture texture = new Texture2D();
		texture.setImage(TextureManager.loadImage(render(text), true));
		texture.setMinificationFilter(Texture.MinificationFilter.Trilinear);
		texture.setMagnificationFilter(Texture.MagnificationFilter.Bilinear);
		texture.setWrap(Texture.WrapMode.EdgeClamp);
		return texture;
	}
}
