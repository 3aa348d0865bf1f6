package com.ralriren.msm.loaders;

import com.ralriren.utils.Font;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * Loads a font (type "font") from a small properties file naming one of Java's own fonts:
 * family, style (plain, bold, italic or bolditalic), size in pixels, color and an optional
 * outline colour as "r g b a" from 0 to 1, and charSpacingFactor. Properties given to the load
 * override the file's.
 */
public class FontLoader extends ResourceLoader
{
	public FontLoader()
	{
		super("font", "txt");
	}

	public Font load(URL url, Properties properties) throws IOException
	{
		Properties p = new PropertiesLoader().load(url, null);
		if (properties != null)
		{
			p.putAll(properties);
		}
		String style = p.getProperty("style", "plain");
		int awtStyle = (style.contains("bold") ? java.awt.Font.BOLD : 0) | (style.contains("italic") ? java.awt.Font.ITALIC : 0);
		java.awt.Font font = new java.awt.Font(p.getProperty("family", "SansSerif"), awtStyle, Integer.parseInt(p.getProperty("size", "32")));
		return new Font(font, color(p.getProperty("color", "1 1 1 1")), p.containsKey("outline") ? color(p.getProperty("outline")) : null,
				Float.parseFloat(p.getProperty("charSpacingFactor", "1")));
	}

	private static Color color(String rgba)
	{
		String[] c = rgba.trim().split("\\s+");
		return new Color(Float.parseFloat(c[0]), Float.parseFloat(c[1]), Float.parseFloat(c[2]), Float.parseFloat(c[3]));
	}
}
