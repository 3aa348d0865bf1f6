package com.ralriren.msm.loaders;

import com.jme.image.Texture;
import com.jme.util.TextureManager;
import com.ralriren.msm.states.game.Parallax;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads an environment's background, type "parallax": an XML file whose PARALLAX element holds
 * one LAYER per image, farthest first. A LAYER names its image by its classpath path without
 * suffix (png or tga) in "image" and may give its scrolling "speed" (default 1).
 */
public class ParallaxLoader extends ResourceLoader
{
	public ParallaxLoader()
	{
		super("parallax", "xml");
	}

	@Override
	public Parallax load(URL url, Properties properties) throws IOException
	{
		NodeList layers = parse(url).getElementsByTagName("LAYER");
		Parallax parallax = new Parallax();
		for (int i = 0; i < layers.getLength(); i++)
		{
			Element layer = (Element)layers.item(i);
			URL image = findImage(layer.getAttribute("image"), url);
			Texture texture = TextureManager.loadTexture(image, Texture.MinificationFilter.BilinearNoMipMaps, Texture.MagnificationFilter.Bilinear);
			String speed = layer.getAttribute("speed");
			parallax.addLayer(texture, speed.length() == 0 ? 1 : Float.parseFloat(speed));
		}
		return parallax;
	}

	/** The root element of an XML file (an environment's parallax or material). */
	static Element parse(URL url) throws IOException
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream()).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new IOException("Cannot read " + url, e);
		}
	}

	/** The image of the classpath path without suffix (png or tga) that the file of url names. */
	static URL findImage(String name, URL url) throws IOException
	{
		URL image = ResourceManager.findUrl(name, new String[] { "" }, new String[] { "png", "tga" });
		if (image == null)
			throw new IOException("Cannot find image " + name + " of " + url);
		return image;
	}
}
