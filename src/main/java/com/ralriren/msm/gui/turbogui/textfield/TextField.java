/*
 * A single-line text input drawn as two overlapping labels. When unfocused, the plain label shows
 * the text; when focused, the focus label shows it with "|" at the caret. The other label is blank
 * in each case. setText, setCaretPosition, setFocused and every handled key end in show, which
 * refreshes both labels. caretPosition stays within 0..text.length().
 */
package com.ralriren.msm.gui.turbogui.textfield;

import com.jme.input.KeyInput;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.IWidget;
import com.ralriren.msm.gui.turbogui.label.Label;

/**
 * A one-line text entry. It takes only its valid characters (any, if none are set) up to its
 * maximum length, at the caret, which focused shows as "|" in the focus font. Enter is passed on
 * to a chosen widget.
 */
public class TextField extends BaseWidget
{
	private static final long serialVersionUID = 1L;
	private Label label;
	private Label focusLabel;
	private String text;
	private int maxLength;
	private String validChars;
	/**
	 * Index in text before which typed characters are inserted.
	 */
	private int caretPosition;
	private boolean focused = false;
	private IWidget enterWidget;

	public TextField(String name, String text, float width, float height, int maxLength, String font, String fontOver)
	{
		super(name, width, height);
		this.maxLength = maxLength;
		label = new Label(name + "Text", "", width, height, font, null);
		focusLabel = new Label(name + "Focus", "", width, height, fontOver, null);
		attachChild(label);
		attachChild(focusLabel);
		setText(text);
	}

	public void setValidChars(String validChars)
	{
		this.validChars = validChars;
	}

	public void setEnterPassedOnToWidget(IWidget widget)
	{
		enterWidget = widget;
	}

	/** Sets the text, caret at its end. */
	public void setText(String text)
	{
		this.text = text;
		caretPosition = text.length();
		show();
	}

	public String getText()
	{
		return text;
	}

	public void setCaretPosition(int caretPosition)
	{
		// Out-of-range positions are clamped: 10 on a 4-character text puts the caret at 4.
		this.caretPosition = Math.max(0, Math.min(caretPosition, text.length()));
		show();
	}

	@Override
	public void setSize(float width, float height)
	{
		super.setSize(width, height);
		label.setSize(width, height);
		focusLabel.setSize(width, height);
	}

	@Override
	public boolean isFocusable()
	{
		return true;
	}

	@Override
	public void setFocused(boolean focused)
	{
		this.focused = focused;
		show();
	}

	@Override
	public boolean onKey(char character, int keyCode)
	{
		if (keyCode == KeyInput.KEY_RETURN || keyCode == KeyInput.KEY_NUMPADENTER)
		{
			if (enterWidget != null)
			{
				// Forwarded with the same key code, so a MenuButton given here treats it as its
				// own click. The field still reports the key as handled.
				enterWidget.onKey(character, keyCode);
			}
		}
		else if (keyCode == KeyInput.KEY_BACK)
		{
			if (caretPosition > 0)
			{
				// Backspace removes the character before the caret: "abc" with the caret at 2
				// becomes "ac" with the caret at 1.
				text = text.substring(0, caretPosition - 1) + text.substring(caretPosition);
				caretPosition--;
			}
		}
		else if (keyCode == KeyInput.KEY_DELETE)
		{
			if (caretPosition < text.length())
			{
				// Delete removes the character after the caret and leaves the caret where it is.
				text = text.substring(0, caretPosition) + text.substring(caretPosition + 1);
			}
		}
		else if (keyCode == KeyInput.KEY_LEFT)
		{
			caretPosition = Math.max(0, caretPosition - 1);
		}
		else if (keyCode == KeyInput.KEY_RIGHT)
		{
			caretPosition = Math.min(text.length(), caretPosition + 1);
		}
		else if (keyCode == KeyInput.KEY_HOME)
		{
			caretPosition = 0;
		}
		else if (keyCode == KeyInput.KEY_END)
		{
			caretPosition = text.length();
		}
		else if (character >= ' ' && (validChars == null || validChars.indexOf(character) >= 0))
		{
			// At maxLength a valid character is dropped but still reported as handled. Characters
			// below space, and characters outside validChars when it is set, fall through to the
			// unhandled branch.
			if (text.length() < maxLength)
			{
				text = text.substring(0, caretPosition) + character + text.substring(caretPosition);
				caretPosition++;
			}
		}
		else
		{
			return false;
		}
		show();
		return true;
	}

	private void show()
	{
		label.setText(focused ? "" : text);
		focusLabel.setText(focused ? text.substring(0, caretPosition) + "|" + text.substring(caretPosition) : "");
	}
}
