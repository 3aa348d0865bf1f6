package com.ralriren.msm.states.editor;

import com.jme.input.InputHandler;
import com.jme.input.MouseInput;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.TriMesh;
import com.jme.scene.shape.Quad;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.geom.BufferUtils;
import com.jmex.game.state.BasicGameState;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.textfield.TextField;
import com.ralriren.msm.loaders.ResourceLoader;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.loaders.Track1DLoader;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.track.Track1D;
import com.ralriren.terrain.ImageHeightMap;
import com.ralriren.utils.Utils;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * The track editor, the jME state "EditorState": a track's ground seen from the side across the
 * screen, raised where the left mouse button is held and lowered under the right one. New makes a
 * flat track; Load reads &lt;user content folder&gt;/tracks/&lt;name&gt;.msmtrack and Save writes
 * the track there as a Track1D; Test ride saves it and rides it in the race with the player's bike
 * until "PassedFinishline" or endTestRide, then editing goes on; Back fires "EscapePressed". The
 * race behind the editor is paused while the editor is shown. On the display events the screen
 * is laid out for the new size.
 */
public class EditorState extends BasicGameState implements IEventListener, IButtonClickedListener
{
	/** Samples of a new track, Track1D.X_STEP apart. */
	private static final int NEW_LENGTH = 601;
	/** Heights in metres shown at the bottom of the screen and at the button bar. */
	private static final float BOTTOM = -5, TOP = 15;
	/** Pixels at the top of the screen for the buttons. */
	private static final float BAR = 80;
	/** Half width of the brush in metres, and centimetres a second it moves the ground at its middle. */
	private static final double BRUSH_RADIUS = 10, BRUSH_RATE = 150;
	private static final String[] BUTTONS = { "New", "Load", "Save", "Test ride", "Back" };

	private final GameState gameState;
	private final GameSettings settings;
	private final GuiHandler gui;
	private EventManager globalEventManager;
	private final Quad sky = new Quad("sky", 1, 1);
	private final TriMesh ground = new TriMesh("ground");
	private final Quad startLine = new Quad("startLine", 1, 1);
	private final Quad finishLine = new Quad("finishLine", 1, 1);
	private final TextField nameField = new TextField("trackNameField", "mytrack", 1, 1, 16, "menufont", "menufontover");
	private final Label status = new Label("editorStatus", "", 1, 1, "menufont", null);
	private final MenuButton[] buttons = new MenuButton[BUTTONS.length];
	Track1D track;
	private boolean riding = false;

	public EditorState(GameState gameState, GameSettings settings, InputHandler inputHandler)
	{
		super("EditorState");
		this.gameState = gameState;
		this.settings = settings;
		gui = new GuiHandler(inputHandler);
		rootNode.attachChild(gui.getNode());
		// The ortho queue draws higher z orders first, so the widgets (0) come on top
		addShape(sky, new ColorRGBA(.55f, .75f, .95f, 1), 3);
		addShape(ground, new ColorRGBA(.45f, .3f, .15f, 1), 2);
		addShape(startLine, ColorRGBA.green.clone(), 1);
		addShape(finishLine, ColorRGBA.red.clone(), 1);
		nameField.setValidChars("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_-");
		gui.addWidget(nameField, new Vector2f(), false, false);
		gui.addWidget(status, new Vector2f(), false, false);
		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i] = new MenuButton("editor" + BUTTONS[i].replace(" ", "") + "Button", BUTTONS[i], 1, 1, 1);
			buttons[i].addListener(this);
			gui.addWidget(buttons[i], new Vector2f(), false, false);
		}
		showTrack(newTrack());
	}

	private void addShape(TriMesh shape, ColorRGBA color, int zOrder)
	{
		shape.setDefaultColor(color);
		shape.setZOrder(zOrder);
		gui.getNode().attachChild(shape);
	}

	public void setGlobalEventManager(EventManager globalEventManager)
	{
		this.globalEventManager = globalEventManager;
	}

	/** A flat track with its start and finish lines ten metres from its ends. */
	static Track1D newTrack()
	{
		int[] features = new int[NEW_LENGTH];
		features[20] = Track1D.FEATURE_START;
		features[NEW_LENGTH - 21] = Track1D.FEATURE_FINISH;
		return new Track1D(new ImageHeightMap(new int[NEW_LENGTH]), new ImageHeightMap(features));
	}

	static File trackFile(String name)
	{
		return new File(SystemFolder.getUserCreatedContentFolder(null) + File.separator + "tracks", name + ".msmtrack");
	}

	void showTrack(Track1D track)
	{
		this.track = track;
		layout();
	}

	Track1D load(String name) throws IOException
	{
		return new Track1DLoader().load(trackFile(name).toURI().toURL(), null);
	}

	void save(String name) throws IOException
	{
		File file = trackFile(name);
		file.getParentFile().mkdirs();
		BinaryExporter.getInstance().save(track, file);
	}

	/**
	 * Raises the ground around the screen column x by rate centimetres a second at the brush's
	 * middle, tapering to nothing at its edges; a negative rate lowers it.
	 */
	void shape(float x, float tpf, double rate)
	{
		int[] heights = track.getOriginalHeightMap().getHeightMap();
		double centre = x / DisplaySystem.getDisplaySystem().getWidth() * track.getLength();
		for (int i = 0; i < heights.length; i++)
		{
			double d = i * Track1D.X_STEP - centre;
			if (Math.abs(d) < BRUSH_RADIUS)
				heights[i] += Math.round(rate * tpf * (1 + Math.cos(Math.PI * d / BRUSH_RADIUS)) / 2);
		}
		drawTrack();
	}

	/** Places the widgets and the track for the display's size. */
	private void layout()
	{
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		float w = display.getWidth(), h = display.getHeight();
		place(nameField, w * .12f, h - BAR / 2, w * .22f, 36);
		place(status, w / 2, 30, w * .6f, 40);
		for (int i = 0; i < buttons.length; i++)
			place(buttons[i], w * (.33f + .14f * i), h - BAR / 2, w * .14f, 50);
		sky.resize(w, h);
		sky.setLocalTranslation(w / 2, h / 2, 0);
		drawTrack();
	}

	private void place(BaseWidget widget, float x, float y, float width, float height)
	{
		widget.setSize(width, height);
		widget.setPosition(new Vector2f(x, y));
	}

	/** The ground as a strip from its line to the bottom of the screen, and the start and finish lines. */
	private void drawTrack()
	{
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		int[] heights = track.getOriginalHeightMap().getHeightMap();
		int n = heights.length;
		float xScale = display.getWidth() / (float)(n - 1);
		float yScale = (display.getHeight() - BAR) / (TOP - BOTTOM);
		FloatBuffer vertices = ground.getVertexBuffer();
		if (vertices == null || vertices.capacity() != 6 * n)
		{
			vertices = BufferUtils.createVector3Buffer(2 * n);
			IntBuffer indices = BufferUtils.createIntBuffer(6 * (n - 1));
			for (int i = 0; i < 2 * n - 2; i += 2)
				indices.put(i).put(i + 1).put(i + 3).put(i).put(i + 3).put(i + 2);
			ground.reconstruct(vertices, null, null, null, indices);
		}
		vertices.rewind();
		for (int i = 0; i < n; i++)
			vertices.put(i * xScale).put((float)(heights[i] * Track1D.HEIGHT_SCALE - BOTTOM) * yScale).put(0).put(i * xScale).put(0).put(0);
		ground.updateModelBound();
		for (Quad line : new Quad[] { startLine, finishLine })
		{
			double x = line == startLine ? track.getStartX() : track.getFinishX();
			line.resize(3, display.getHeight() - BAR);
			line.setLocalTranslation((float)(x / Track1D.X_STEP) * xScale, (display.getHeight() - BAR) / 2, 0);
		}
		gui.getNode().updateGeometricState(0, true);
	}

	/** Saves the track and races it alone with the player's bike, the editor hidden. */
	private void testRide(String name) throws IOException
	{
		save(name);
		// Ridden as "tracks/<name>" from the user content folder, a name no shipped track has
		String folder = SystemFolder.getUserCreatedContentFolder(null);
		ResourceLoader loader = ResourceManager.getInstance().getLoader("track1D");
		if (!Arrays.asList(loader.getPaths()).contains(folder))
			loader.addPath(folder);
		// A track ridden before under that name is forgotten, so the edited one is read
		globalEventManager.fireEvent("ReloadResources");
		gameState.prepareNewRace(Utils.getProperties(new String[][] {
				{ "track", "numberOfBikes", "bike0", "cameraFollowBikeNumber", "finishline", "controlMode" },
				{ "tracks/" + name, "1", "human", "0", "true", Profile.getCurrentProfile(settings).getDifficulty().getName() } }));
		riding = true;
		setActive(false);
		gameState.setPaused(false);
	}

	/** Ends a running test ride and shows the editor again; false when no test ride runs. */
	public boolean endTestRide()
	{
		if (!riding)
			return false;
		riding = false;
		setActive(true);
		return true;
	}

	public void onClick(MenuButton button, Vector3f clickPos)
	{
		String name = nameField.getText();
		String done = "";
		try
		{
			if (button == buttons[0])
				showTrack(newTrack());
			else if (button == buttons[1])
				showTrack(load(name));
			else if (button == buttons[2])
			{
				save(name);
				done = "Saved " + name;
			}
			else if (button == buttons[3])
				testRide(name);
			else
				globalEventManager.fireEvent("EscapePressed");
		}
		catch (IOException e)
		{
			Logger.getLogger(EditorState.class.getName()).warning(e.toString());
			done = "Could not " + BUTTONS[Arrays.asList(buttons).indexOf(button)].toLowerCase() + " " + name;
		}
		status.setText(done);
	}

	/** The end of a test ride, or a new display size. */
	public void handleEvent(ReceivedEvent event)
	{
		if (event.is("PassedFinishline"))
			endTestRide();
		else
			layout();
	}

	/** The race behind is paused while the editor is shown; a hidden editor takes no input. */
	@Override
	public void setActive(boolean active)
	{
		if (active)
			gameState.setPaused(true);
		else
			gui.stopListening();
		super.setActive(active);
	}

	/** Shapes the ground under the mouse while a button is held outside the widgets. */
	@Override
	public void update(float tpf)
	{
		gui.update(tpf);
		MouseInput mouse = MouseInput.get();
		int x = mouse.getXAbsolute(), y = mouse.getYAbsolute();
		if (y < DisplaySystem.getDisplaySystem().getHeight() - BAR && gui.getWidgetAt(x, y) == null)
		{
			if (mouse.isButtonDown(0))
				shape(x, tpf, BRUSH_RATE);
			else if (mouse.isButtonDown(1))
				shape(x, tpf, -BRUSH_RATE);
		}
		super.update(tpf);
	}

	/** Draws over whatever was drawn before, the race behind included. */
	@Override
	public void render(float tpf)
	{
		DisplaySystem.getDisplaySystem().getRenderer().renderQueue();
		super.render(tpf);
	}
}
