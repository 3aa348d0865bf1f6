package com.ralriren;

/**
 * Something that is advanced once a frame with the time since the last frame.
 */
public interface Updatable {
	public void update(float tpf);
}
