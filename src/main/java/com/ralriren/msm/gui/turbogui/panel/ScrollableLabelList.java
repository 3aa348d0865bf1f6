/*
 * A scrolling list of items shown as left-aligned labels, one row each, inside a frame of
 * stretched images. setSize lays out the frame, rebuilds the row labels when the row count
 * changes, and calls refresh. Every change of items, selection or scroll position also ends in
 * refresh. refresh writes the visible items' text into the rows and moves or hides the highlight
 * quad. The state is the item list, the selected index and first, the item in the top row; select
 * scrolls only as far as needed to keep the selection visible.
 */
package com.ralriren.msm.gui.turbogui.panel;

import com.jme.input.KeyInput;
import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Quad;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.IWidget;
import com.ralriren.msm.gui.turbogui.Image;
import com.ralriren.msm.gui.turbogui.label.Label;

import java.util.ArrayList;

/**
 * A framed list showing its items by toString, one per row, with one item selected. The frame
 * is a background image with corner and edge images as thick as the border factor times the row
 * height. Up and Down move the selection, the wheel scrolls, a click selects, and a double click
 * on an item also clicks the chosen widget.
 */
public class ScrollableLabelList<T> extends BaseWidget
{
	private static final long serialVersionUID = 1L;
	private static final long DOUBLE_CLICK_MILLIS = 400;
	private GuiHandler guiHandler;
	private String font;
	/**
	 * Frame thickness in world units: borderFactor times rowHeight, for example 0.5 x 0.1 = 0.05.
	 */
	private float border;
	private float rowHeight;
	private ArrayList<T> items = new ArrayList<T>();
	/**
	 * -1 means nothing is selected; any other value is an index into items.
	 */
	private int selected = -1;
	/**
	 * Index of the item shown in the top row.
	 */
	private int first = 0;
	private Image background;
	private Image[] corners = new Image[4];
	private Image[] edges = new Image[4];
	private Quad selection;
	private BaseWidget rowNode;
	private Label[] rows = new Label[0];
	private IWidget simulateClickWidget;
	private long lastClickTime;
	/**
	 * When this is -1, the next click cannot complete a double click.
	 */
	private int lastClickIndex = -1;

	public ScrollableLabelList(String name, float width, float height, GuiHandler guiHandler, String font, String corner, String edge,
			String backgroundImage, float borderFactor, float rowHeight)
			{
		super(name, width, height);
		this.guiHandler = guiHandler;
		this.font = font;
		this.border = borderFactor * rowHeight;
		this.rowHeight = rowHeight;
		background = new Image(name + "Background", backgroundImage, 1, true);
		attachChild(background);
		selection = new Quad(name + "Selection", 1, 1);
		selection.setDefaultColor(new ColorRGBA(.3f, .5f, 1f, .5f));
		attachChild(selection);
		rowNode = new BaseWidget(name + "Rows");
		attachChild(rowNode);
		for (int i = 0; i < 4; i++)
		{
			// Corners and edges go round from the top right, each a quarter turn further.
			Quaternion turn = new Quaternion().fromAngleAxis(FastMath.HALF_PI * i, Vector3f.UNIT_Z);
			corners[i] = new Image(name + "Corner" + i, corner, 1, true);
			corners[i].setLocalRotation(turn);
			attachChild(corners[i]);
			edges[i] = new Image(name + "Edge" + i, edge, 1, true);
			edges[i].setLocalRotation(turn);
			attachChild(edges[i]);
		}
		setSize(width, height);
	}

	@Override
	public void setSize(float width, float height)
	{
		super.setSize(width, height);
		background.setSize(width, height);
		// The centre of each corner is half the size less half the border. For example, width 2,
		// height 1 and border 0.1 put the corners at (±0.95, ±0.45).
		float w = (width - border) * .5f;
		float h = (height - border) * .5f;
		float[][] cornerAt = { { w, h }, { -w, h }, { -w, -h }, { w, -h } };
		float[][] edgeAt = { { 0, h }, { -w, 0 }, { 0, -h }, { w, 0 } };
		for (int i = 0; i < 4; i++)
		{
			corners[i].setSize(border, border);
			corners[i].setPosition(new Vector2f(cornerAt[i][0], cornerAt[i][1]));
			// Edges 0 and 2 (top and bottom) span the width, and edges 1 and 3 span the height,
			// each less the two corners. The quarter-turn rotation makes a side edge's local width
			// run vertically.
			edges[i].setSize((i % 2 == 0 ? width : height) - 2 * border, border);
			edges[i].setPosition(new Vector2f(edgeAt[i][0], edgeAt[i][1]));
		}
		// The number of rows that fit between the top and bottom borders, and at least one. For
		// example, height 10, border 1 and rowHeight 2 give 8 / 2 = 4 rows.
		int count = Math.max(1, (int)((height - 2 * border) / rowHeight));
		if (count != rows.length)
		{
			// Labels are only recreated when the count changes; each starts at 1 by 1 and is sized
			// in the loop below.
			rowNode.detachAllChildren();
			rows = new Label[count];
			for (int i = 0; i < count; i++)
			{
				rows[i] = new Label(getName() + "Row" + i, "", 1, 1, font, null);
				rows[i].setHorisontalAlignment(HorisontalAlignment.LEFT);
				rowNode.attachChild(rows[i]);
			}
		}
		for (int i = 0; i < rows.length; i++)
		{
			// Labels take the width less three borders, while the highlight quad takes the width
			// less two.
			rows[i].setSize(width - 3 * border, rowHeight);
			rows[i].setPosition(new Vector2f(0, rowY(i)));
		}
		selection.resize(width - 2 * border, rowHeight);
		refresh();
		rowNode.updateRenderState();
	}

	private float rowY(int row)
	{
		// The centre of a row, counted down from the top border. With height 10, border 1 and
		// rowHeight 2, row 0 is at 5 - 1 - 1 = 3.
		return getHeight() * .5f - border - rowHeight * (row + .5f);
	}

	private void refresh()
	{
		for (int i = 0; i < rows.length; i++)
		{
			// Rows past the last item get empty text, which makes Label hide its quad.
			rows[i].setText(first + i < items.size() ? items.get(first + i).toString() : "");
		}
		int row = selected - first;
		// The highlight is hidden when nothing is selected or when the selection is scrolled out
		// of view.
		if (selected >= 0 && row < rows.length && row >= 0)
		{
			selection.setLocalTranslation(0, rowY(row), 0);
			selection.setCullHint(Spatial.CullHint.Inherit);
		}
		else
		{
			selection.setCullHint(Spatial.CullHint.Always);
		}
	}

	private void select(int index)
	{
		selected = index;
		// An index above the view becomes the top row, and an index below it becomes the bottom
		// row. For example, with 4 rows and first 0, selecting 6 sets first to 3.
		if (index < first)
		{
			first = index;
		}
		else if (index >= first + rows.length)
		{
			first = index - rows.length + 1;
		}
		refresh();
	}

	public T getSelected()
	{
		return selected >= 0 ? items.get(selected) : null;
	}

	public void setSelectedItem(T item)
	{
		// indexOf compares with equals; an item that is not in the list leaves the selection as it
		// was.
		int index = items.indexOf(item);
		if (index >= 0)
		{
			select(index);
		}
	}

	public void clear()
	{
		items.clear();
		selected = -1;
		first = 0;
		refresh();
	}

	public void addItems(T[] newItems)
	{
		for (T item : newItems)
		{
			items.add(item);
		}
		refresh();
	}

	public int getItemCount()
	{
		return items.size();
	}

	public void setSimulateClickWidgetOnDoubleClick(IWidget widget)
	{
		simulateClickWidget = widget;
	}

	@Override
	public boolean isFocusable()
	{
		return true;
	}

	@Override
	public void onLeftMouseClicked(Vector3f position)
	{
		// The row under the click, measured from the top border relative to the widget's world
		// centre. With height 10, border 1 and rowHeight 2, a click 0.5 below centre gives
		// floor((5 - 1 + 0.5) / 2) = 2. A click above the first row gives a negative offset, which
		// the check below rejects.
		int index = first + (int)FastMath.floor((getHeight() * .5f - border - (position.y - getWorldTranslation().y)) / rowHeight);
		if (index < first || index >= items.size() || index >= first + rows.length)
		{
			return;
		}
		long now = System.currentTimeMillis();
		// A double click is a second click on the same item within 400 ms. lastClickIndex is reset
		// to -1 after one, so a third quick click starts a new pair.
		boolean doubleClick = index == lastClickIndex && now - lastClickTime < DOUBLE_CLICK_MILLIS;
		lastClickIndex = doubleClick ? -1 : index;
		lastClickTime = now;
		select(index);
		if (doubleClick && simulateClickWidget != null)
		{
			guiHandler.focusWidget(simulateClickWidget);
			simulateClickWidget.onLeftMouseClicked(position);
		}
	}

	@Override
	public void onMouseWheel(int delta)
	{
		// A positive delta scrolls one row toward the start. first is clamped to
		// 0..items.size()-rows.length, so a list shorter than its rows stays at 0.
		first = Math.max(0, Math.min(first - Integer.signum(delta), items.size() - rows.length));
		refresh();
	}

	@Override
	public boolean onKey(char character, int keyCode)
	{
		// With no selection, Down selects the first item and Up does nothing. At either end the
		// key is not handled and false is returned.
		if (keyCode == KeyInput.KEY_UP && selected > 0)
		{
			select(selected - 1);
			return true;
		}
		if (keyCode == KeyInput.KEY_DOWN && selected < items.size() - 1)
		{
			select(selected + 1);
			return true;
		}
		return false;
	}
}
