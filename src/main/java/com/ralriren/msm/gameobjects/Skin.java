package com.ralriren.msm.gameobjects;

import java.util.Properties;

/**
 * The look of a bike: the name of its texture and, for each part (frame, rearWheel, frontWheel,
 * rider), eight numbers: the part's rectangle on the texture (u0 v0 u1 v1, 0 to 1, v upwards)
 * and where it is drawn (x0 y0 x1 y1, metres) in the part's own coordinates.
 */
public class Skin
{
	private final Properties properties;

	public Skin(Properties properties)
	{
		this.properties = properties;
	}

	public String getTexture()
	{
		return properties.getProperty("texture");
	}

	public float[] getPart(String part)
	{
		String[] values = properties.getProperty(part).trim().split("\\s+");
		float[] numbers = new float[8];
		for (int i = 0; i < numbers.length; i++)
		{
			numbers[i] = Float.parseFloat(values[i]);
		}
		return numbers;
	}
}
