package com.ralriren.msm.loaders;

import com.ralriren.msm.gameobjects.Skin;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * Loads a bike skin (type "skin"), a properties text file (skins/&lt;name&gt;.txt) read into a Skin.
 */
public class SkinLoader extends ResourceLoader
{
	public SkinLoader()
	{
		super("skin", "txt");
	}

	@Override
	public Skin load(URL url, Properties properties) throws IOException
	{
		return new Skin(new PropertiesLoader().load(url, null));
	}
}
