package com.ralriren.preferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.TreeSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import com.jme.system.PreferencesGameSettings;

/**
 * Settings kept in a Preferences node. A value the node lacks comes from the defaults file, and a
 * value in the override file always wins; both files are read from the classpath folder given.
 * Of the named getters, those the game reads (renderer, display mode, depth bits, frame rate)
 * look values up the same way.
 */
public class PreferencesGameSettingsWithDefaults extends PreferencesGameSettings
{
	private final Preferences node;
	private final Properties defaults;
	private final Properties overrides;

	public PreferencesGameSettingsWithDefaults(Preferences node, String folder, String defaultsFile, String overrideFile)
	{
		super(node);
		this.node = node;
		String prefix = folder.length() == 0 || folder.endsWith("/") ? folder : folder + "/";
		defaults = read(prefix + defaultsFile);
		overrides = read(prefix + overrideFile);
	}

	private static Properties read(String resource)
	{
		Properties props = new Properties();
		InputStream in = PreferencesGameSettingsWithDefaults.class.getClassLoader().getResourceAsStream(resource);
		if (in == null)
			return props;
		try
		{
			try
			{
				props.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Cannot read settings file " + resource, e);
		}
		return props;
	}

	/** The override value, else the stored value, else the default value, else null. */
	private String value(String key)
	{
		String value = overrides.getProperty(key);
		if (value == null)
			value = node.get(key, null);
		if (value == null)
			value = defaults.getProperty(key);
		return value == null ? null : value.trim();
	}

	public String get(String key, String defaultValue)
	{
		String value = value(key);
		return value != null ? value : defaultValue;
	}

	public int getInt(String key, int defaultValue)
	{
		try
		{
			return Integer.parseInt(value(key));
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public float getFloat(String key, float defaultValue)
	{
		String value = value(key);
		try
		{
			return value == null ? defaultValue : Float.parseFloat(value);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public boolean getBoolean(String key, boolean defaultValue)
	{
		String value = value(key);
		if ("true".equalsIgnoreCase(value))
			return true;
		if ("false".equalsIgnoreCase(value))
			return false;
		return defaultValue;
	}

	public String getRenderer() { return get("GameRenderer", defaultRenderer); }
	public int getWidth() { return getInt("GameWidth", defaultWidth); }
	public int getHeight() { return getInt("GameHeight", defaultHeight); }
	public int getDepth() { return getInt("GameDepth", defaultDepth); }
	public int getFrequency() { return getInt("GameFrequency", defaultFrequency); }
	public boolean isFullscreen() { return getBoolean("GameFullscreen", defaultFullscreen); }
	public int getDepthBits() { return getInt("GameDepthBits", defaultDepthBits); }
	public int getFramerate() { return getInt("GameFramerate", defaultFramerate); }

	/** One "key=value" line per setting in effect, sorted by key. */
	public String toString()
	{
		TreeSet<String> keys = new TreeSet<String>(defaults.stringPropertyNames());
		keys.addAll(overrides.stringPropertyNames());
		try
		{
			for (String key : node.keys())
				keys.add(key);
		}
		catch (BackingStoreException e)
		{
			throw new IllegalStateException(e);
		}
		StringBuilder b = new StringBuilder();
		for (String key : keys)
			b.append(key).append('=').append(value(key)).append('\n');
		return b.toString();
	}
}
