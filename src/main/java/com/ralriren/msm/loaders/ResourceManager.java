package com.ralriren.msm.loaders;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.jar.JarEntry;

import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;

/**
 * Finds resources by type and name through the registered loaders and caches what they load.
 * A path is a classpath folder, or a folder given as an absolute file-system path. When reload
 * is enabled, the "ReloadResources" event empties the cache, so the next load reads the files
 * again.
 */
public class ResourceManager implements IEventListener
{
	private static ResourceManager instance;
	/** The global event manager, which the profile's progress fires its events on. */
	private static EventManager eventManager;

	private final Map<String, ResourceLoader> loaders = new HashMap<String, ResourceLoader>();
	private final Map<List<Object>, Object> cache = new HashMap<List<Object>, Object>();
	private boolean reloadEnabled = false;

	public static ResourceManager getInstance()
	{
		if (instance == null)
			instance = new ResourceManager();
		return instance;
	}

	/** Game hands over its settings; no loader reads them. */
	public static void setSettings(GameSettings gameSettings)
	{
	}

	public static void setEventManager(EventManager eventManager)
	{
		ResourceManager.eventManager = eventManager;
		eventManager.registerListener("ReloadResources", getInstance());
	}

	/** The global event manager given to setEventManager, or null before that. */
	public static EventManager getEventManager()
	{
		return eventManager;
	}

	public void setReloadEnabled(boolean reloadEnabled)
	{
		this.reloadEnabled = reloadEnabled;
	}

	/** Registers the loader for its type, replacing any earlier loader of that type. */
	public synchronized void registerLoader(ResourceLoader loader)
	{
		loaders.put(loader.getType(), loader);
	}

	/** The loader registered for the type, or null. */
	public synchronized ResourceLoader getLoader(String type)
	{
		return loaders.get(type);
	}

	/**
	 * Loads the named resource with the loader of the type, or returns the object already loaded
	 * with the same type, name and properties.
	 */
	public synchronized Object load(String type, String name, Properties props) throws IOException
	{
		List<Object> key = Arrays.<Object>asList(type, name, props == null ? null : props.clone());
		Object resource = cache.get(key);
		if (resource != null)
			return resource;
		ResourceLoader loader = loaders.get(type);
		if (loader == null)
			throw new IOException("No loader for resources of type " + type);
		URL url = findUrl(name, loader.getPaths(), loader.getSuffixes());
		if (url == null)
			throw new IOException("Cannot find " + type + " " + name + " in " + Arrays.toString(loader.getPaths()));
		resource = loader.load(url, props);
		cache.put(key, resource);
		return resource;
	}

	public synchronized void handleEvent(ReceivedEvent event)
	{
		if (reloadEnabled)
			cache.clear();
	}

	/** The classpath resource of that name, or null. */
	public static URL findUrl(String name)
	{
		return ResourceManager.class.getClassLoader().getResource(name);
	}

	/**
	 * The first of path/name.suffix that exists, trying each path with each suffix, or null. A
	 * name that already ends with the suffix is also tried as it is.
	 */
	public static URL findUrl(String name, String[] paths, String[] suffixes)
	{
		for (String path : paths)
		{
			for (String suffix : suffixes)
			{
				URL url = find(path, name + "." + suffix);
				if (url == null && name.endsWith("." + suffix))
					url = find(path, name);
				if (url != null)
					return url;
			}
		}
		return null;
	}

	private static URL find(String path, String fileName)
	{
		if (new File(path).isAbsolute())
		{
			File file = new File(path, fileName);
			try
			{
				return file.isFile() ? file.toURI().toURL() : null;
			}
			catch (MalformedURLException e)
			{
				return null;
			}
		}
		return findUrl(path.length() == 0 || path.endsWith("/") ? path + fileName : path + "/" + fileName);
	}

	/**
	 * The names, without folder and suffix, of the files with one of the suffixes directly in the
	 * folders, sorted. Classpath folders are looked for in directories and jars.
	 */
	public static String[] findAllFiles(String[] paths, String[] suffixes)
	{
		TreeSet<String> names = new TreeSet<String>();
		for (String path : paths)
		{
			try
			{
				if (new File(path).isAbsolute())
				{
					addNames(new File(path), suffixes, names);
					continue;
				}
				String folder = path.endsWith("/") ? path : path + "/";
				Enumeration<URL> urls = ResourceManager.class.getClassLoader().getResources(folder);
				while (urls.hasMoreElements())
				{
					URL url = urls.nextElement();
					if ("jar".equals(url.getProtocol()))
					{
						JarURLConnection connection = (JarURLConnection) url.openConnection();
						String prefix = connection.getEntryName();
						Enumeration<JarEntry> entries = connection.getJarFile().entries();
						while (entries.hasMoreElements())
						{
							String entry = entries.nextElement().getName();
							if (entry.startsWith(prefix) && entry.indexOf('/', prefix.length()) < 0)
								addName(entry.substring(prefix.length()), suffixes, names);
						}
					}
					else if ("file".equals(url.getProtocol()))
						addNames(new File(url.toURI()), suffixes, names);
				}
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
			catch (URISyntaxException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return names.toArray(new String[names.size()]);
	}

	private static void addNames(File folder, String[] suffixes, TreeSet<String> names)
	{
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			if (file.isFile())
				addName(file.getName(), suffixes, names);
		}
	}

	private static void addName(String fileName, String[] suffixes, TreeSet<String> names)
	{
		for (String suffix : suffixes)
		{
			if (fileName.endsWith("." + suffix))
				names.add(fileName.substring(0, fileName.length() - suffix.length() - 1));
		}
	}
}
