package com.ralriren.msm.loaders;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A loader of one type of resource. ResourceManager looks for a named resource on the loader's
 * paths with each of its suffixes and hands the found URL to load.
 */
public abstract class ResourceLoader {
	private final String type;
	private final List<String> paths = new ArrayList<String>();
	private final List<String> suffixes = new ArrayList<String>();

	protected ResourceLoader(String type, String... defaultSuffixes) {
		this.type = type;
		for (String suffix : defaultSuffixes) {
			addSuffix(suffix);
		}
	}

	public String getType() {
		return type;
	}

	public void addPath(String path) {
		paths.add(path);
	}

	/** Suffixes are kept without their leading dot: ".txt" and "txt" are the same. */
	public void addSuffix(String suffix) {
		suffixes.add(suffix.startsWith(".") ? suffix.substring(1) : suffix);
	}

	public String[] getPaths() {
		return paths.toArray(new String[paths.size()]);
	}

	public String[] getSuffixes() {
		return suffixes.toArray(new String[suffixes.size()]);
	}

	public abstract Object load(URL url, Properties properties) throws IOException;
}
