package com.ralriren.gui;

/**
 * Where a widget's content sits across its width.
 */
public enum HorisontalAlignment
{
	LEFT, CENTER, RIGHT
}
