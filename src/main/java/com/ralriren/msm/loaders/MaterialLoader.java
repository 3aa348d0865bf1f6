package com.ralriren.msm.loaders;

import com.jme.image.Texture;
import com.jme.renderer.ColorRGBA;
import com.jme.util.TextureManager;
import com.ralriren.msm.states.game.Material;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Loads the look of an environment's ground, type "material": an XML file with one MATERIAL
 * element naming its texture by classpath path without suffix (png or tga) in "texture" and its
 * tint as "r g b" from 0 to 1 in "color".
 */
public class MaterialLoader extends ResourceLoader
{
	public MaterialLoader()
	{
		super("material", "xml");
	}

	@Override
	public Material load(URL url, Properties properties) throws IOException
	{
		Element material = ParallaxLoader.parse(url);
		URL image = ParallaxLoader.findImage(material.getAttribute("texture"), url);
		String[] rgb = material.getAttribute("color").split(" ");
		return new Material(TextureManager.loadTexture(image, Texture.MinificationFilter.Trilinear, Texture.MagnificationFilter.Bilinear),
				new ColorRGBA(Float.parseFloat(rgb[0]), Float.parseFloat(rgb[1]), Float.parseFloat(rgb[2]), 1));
	}
}
