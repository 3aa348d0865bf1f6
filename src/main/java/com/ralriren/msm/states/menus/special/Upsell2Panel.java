/*
 * Runs a timed sales presentation on a menu panel. On each activation it picks a chain of animated
 * segments from a stored view counter, plays them one after another, and ends on a screen with
 * purchase and quit buttons. Each segment has an init method that builds its widgets and layouts
 * once, and a start method that adds the widgets and queues their fades, moves and scalings on the
 * task manager. A matching end method animates them out and then runs a callback, which starts the
 * next segment. Widgets, the shared scratch vector and a full-display cover quad persist across
 * activations, so each start method first resets colors, positions or listeners. The replay
 * segments drive the attached game state: they uncover a running replay race, then cover and pause
 * it again before continuing.
 */
package com.ralriren.msm.states.menus.special;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Controller;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Quad;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.DummyResizeableWidget;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.gui.widget.utils.VariableColumnLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.gui.turbogui.Image;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.BuyMenuButton;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.replay.ReplayAI;
import com.ralriren.msm.replay.ReplayMetaData;
import com.ralriren.msm.statemachine.MsmStateMachineException;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.BaseMenuPanel;
import com.ralriren.sound.SFX;
import com.ralriren.utils.Utils;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;
import com.ralriren.utils.controllers.SpatialFadeController;
import com.ralriren.utils.controllers.SpatialScaleController;
import com.ralriren.utils.controllers.SpatialTranslationController;

import java.io.IOException;

/**
 * TODO move jumparoo after nitro & remove glider? or miss out division5_logo?
 * 
 */
public class Upsell2Panel extends BaseMenuPanel {
	/**
	 * Both colors are white and differ only in alpha; faders move label and quad colors between
	 * them to fade out and fade in.
	 */
	private static final ColorRGBA noAlpha = new ColorRGBA(1f, 1f, 1f, 0f);
	private static final ColorRGBA fullAlpha = new ColorRGBA(1f, 1f, 1f, 1f);
	/**
	 * Durations passed to fadeTo. textFadeOutTime is also the delay after which most end methods
	 * queue their callback, so the next segment starts around the time the fade finishes.
	 */
	private static final float textFadeInTime = .5f;
	private static final float textFadeOutTime = 1f;

	/**
	 * The click sound is loaded before a BaseLayout is installed as the root layout; every
	 * segment's init later adds its own layout to this root.
	 */
	public Upsell2Panel(float width, float height, GuiHandler guiHandler, GameSettings settings) {
		super("Upsell2", width, height, guiHandler, settings);
		loadSounds();
		setLayout(new BaseLayout());
	}

	/**
	 * Loads the click effect through the resource manager. On an IOException it uses a silent SFX
	 * whose play(String) does nothing, so the click field is never left null.
	 */
	private void loadSounds() {
		try {
			click = (SFX) ResourceManager.getInstance().load("sfx", "click", null);
		} catch (IOException e) {
			//If this happens, we won't have sound, so not really a problem: the click plays nothing
			click = new SFX(null) {
				public void play(String volumeKey) {
				}
			};
		}
	}

	/**
	 * Scratch vector shared by all segments. Start and end methods write it before passing it to
	 * setPosition, translateTo or scaleTo, in some cases inside queued tasks.
	 */
	private Vector3f tempVec = new Vector3f();

	/**
	 * Call this before activating, so we can debug during the actual game
	 */
	public void setGameState(GameState gameState) {
		this.gameState = gameState;
	}
	/**
	 * Null when no game state was set. The replay steps then run their callback at once, and
	 * nothing in the game is paused.
	 */
	private GameState gameState;
	/**
	 * Set on the first activation, so the segment widgets and the cover quad are built only once
	 * and reused by later runs.
	 */
	private boolean inited = false;

	/**
	 * Division icons and the invisible widgets whose laid-out size and position each icon copies;
	 * index i in both arrays belongs to the same icon.
	 */
	private Image[] divisionIcons;
	private DummyResizeableWidget[] divisionPositions;
	private Label divisionLabel;
	private Label trackLabel;
	private SFX click;

	/**
	 * Pauses the GUI handler and the game, and builds the segments on first use. It then lays
	 * everything out and picks the segment chain from the view counter modulo 10, and finally
	 * stores the incremented counter. The chain is only queued here; its segments play later
	 * through the task manager.
	 */
	@Override
	public void onActivate() {
		super.onActivate();
		// The GUI handler stays paused until startBuy or onDeactivate resumes it.
		getGuiHandler().setPaused(true);

		// Read before the increment at the end, so a first activation uses 0 and shows the
		// power-ups segment.
		int numViews = getSettings().getInt("numUpsellsViewed", 0);

		//Pause
		if (gameState != null) {
			gameState.setPaused(true);
		}

		//Add stuff if not already added
		if (!inited) {
			inited = true;

			DisplaySystem display = DisplaySystem.getDisplaySystem();
			// Sized to the full display and attached while inactive, so it covers the game scene
			// behind the panel; the replay steps fade it out and detach it, and reattach it and
			// fade it back in.
			screenQuad = new Quad("screenQuad", display.getWidth(), display.getHeight());
			getNode().attachChild(screenQuad);
			screenQuad.setLocalTranslation(0, 0, 0);
			// The fader is kept in screenQuadFader because the replay start and end steps fade
			// this quad out and back in.
			screenQuadFader = new SpatialFadeController(screenQuad);
			screenQuadFader.initRenderStates();
			addController(screenQuadFader);

			// Each init adds its own layout to the root layout, so all segments share the panel
			// area. A segment's widgets appear only when its start method adds them.
			initDivisions();
			initScreenshots();
			initPowerUps();
			initMadMovesText();
			initRacingText();
			initRacingReplay();
			initWhy();
			initBuy();
		}

		// The buy screen of a run left without its buttons (Escape) is taken down.
		endBuy(new Runnable() {
			public void run() {
			}
		});

		initReplay();

		// Lays out every segment layout, so the dummy position widgets hold sizes and positions
		// before any start method reads them.
		getLayout().doLayout();

		// A counter value of 5 in every 10 (for example 5, 15 or 25) plays the longest chain: mad
		// moves at once, then the replay, then the why text, then the buy screen. Each step starts
		// the next from its runWhenDone callback.
		if (numViews % 10 == 5) {
			startMadMoves(0, new Runnable() {
				public void run() {
					startReplay(0, new Runnable() {
						public void run() {
							startWhy(0, new Runnable() {
								public void run() {
									startBuy(1);
								}
							});
						}
					});
				}
			});
		} else {
			// Other residues show one segment and then the buy screen: 0 and 4 power-ups, 2 and 8
			// divisions, 3 and 7 the why text, 6 screenshots, 9 the replay; 1 runs mad moves then
			// the replay. For example, a counter of 12 gives 2 and starts divisions with an offset
			// of 3.
			switch (numViews % 10) {
				case 0:
					startPowerUps(3, new Runnable() {
						public void run() {
							startBuy(1);
						}
					});
					break;
				case 1:
					startMadMoves(1, new Runnable() {
						public void run() {
							startReplay(0, new Runnable() {
								public void run() {
									startBuy(1);
								}
							});
						}
					});
					break;
				case 2:
					startDivisions(3, new Runnable() {
						public void run() {
							startBuy(1);
						}
					});
					break;
				case 3:
					startWhy(1, new Runnable() {
						public void run() {
							startBuy(1);
						}
					});
					break;
				case 4:
					startPowerUps(3, new Runnable() {
						public void run() {
							startBuy(1);
						}
					});
					break;
				case 6:
					startScreenshots(3, new Runnable() {
						public void run() {
							startBuy(1);
						}
					});
					break;
				case 7:
					startWhy(1, new Runnable() {
						public void run() {
							startBuy(1);
						}
					});
					break;
				case 8:
					startDivisions(3, new Runnable() {
						public void run() {
							startBuy(1);
						}
					});
					break;
				case 9:
					startReplay(3, new Runnable() {
						public void run() {
							startBuy(1);
						}
					});
					break;
				default:
					break;
			}
		}

		//Save num views
		numViews++;
		// Stored as a string in the game settings, so the next activation shows the following
		// entry of the cycle.
		getSettings().set("numUpsellsViewed", "" + numViews);
	}

	/**
	 * Starts a translation along x only, from the spatial's current local translation, by distance
	 * scaled to the panel height over a base of 1024. For a height of 768, a distance of -200
	 * becomes -150 on x.
	 */
	private void moveSlowly(SpatialTranslationController mover, float distance, float speed) {
		Vector3f endPoint = new Vector3f(mover.getSpatial().getLocalTranslation());
		endPoint.addLocal(distance * (getHeight() / 1024f), 0, 0);
		mover.translateTo(endPoint, speed, 1);
	}

	/**
	 * Builds five division icons placed by a southwest quarter-circle layout, plus two
	 * right-aligned labels in a row layout weighted 2, 1, 1, 7. The null entries leave the first
	 * and last rows empty.
	 */
	private void initDivisions() {
		//Icon layout
		QuarterCircleLayout iconLayout = new QuarterCircleLayout(QuarterCircleLayout.Quarter.Southwest, false);
		iconLayout.setPadding(.08f, .08f);
		getLayout().add(iconLayout);
		divisionIcons = new Image[5];
		divisionPositions = new DummyResizeableWidget[divisionIcons.length];
		for (int i = 0; i < divisionIcons.length; i++) {
			divisionIcons[i] = new Image("divisionIcon" + i, "division" + (i + 1) + "_logo", 1, true);
			divisionPositions[i] = new DummyResizeableWidget();
			iconLayout.add(divisionPositions[i]);
		}

		//Text layout
		VariableRowLayout textLayout = new VariableRowLayout();
		getLayout().add(textLayout);
		textLayout.setRows(2, 1, 1, 7);
		textLayout.setPadding(0, 0);
		textLayout.add(null);
		divisionLabel = new Label("label", "5 divisions", 1, 1, "kimberley_italic_gradient", null);
		textLayout.add(divisionLabel);
		divisionLabel.setHorisontalAlignment(HorisontalAlignment.RIGHT);
		trackLabel = new Label("label", "52 tracks", 1, 1, "kimberley_italic_gradient", null);
		textLayout.add(trackLabel);
		trackLabel.setHorisontalAlignment(HorisontalAlignment.RIGHT);
		textLayout.add(null);
	}

	/**
	 * Adds the labels and icons and fades the labels in with a small sideways drift. Each icon
	 * flies in from beyond the panel's width and height to its laid-out spot, and the icons then
	 * pulse. With timeOffset 3 the icons start moving at 3.0, 3.3, 3.6, 3.9 and 4.2.
	 */
	private void startDivisions(float timeOffset, final Runnable runWhenDone) {
		final float moveSpeed = 3;

		//Text
		tempVec.set(getWidth() * 1.1f, getHeight() * 1.1f, 0);
		final SpatialFadeController divisionFader = divisionLabel.getFader();
		final SpatialFadeController trackFader = trackLabel.getFader();
		divisionFader.setColor(noAlpha);
		trackFader.setColor(noAlpha);
		// Removal listeners that the previous exit left, when the panel was left before its fade-out
		// ended, are cleared as for the icons below; else the label goes as soon as it fades in.
		divisionFader.clearListeners();
		trackFader.clearListeners();
		addWidget(divisionLabel);
		addWidget(trackLabel);
		getLayout().doLayout();
		getTaskManager().add(new Runnable() {
			public void run() {
				divisionFader.fadeTo(fullAlpha, textFadeInTime);
				moveSlowly(divisionLabel.getMover(), -200, 400);
			}
		}, timeOffset + .5f + textFadeInTime);
		getTaskManager().add(new Runnable() {
			public void run() {
				trackFader.fadeTo(fullAlpha, textFadeInTime);
				moveSlowly(trackLabel.getMover(), -200, 600);
			}
		}, timeOffset + 1f + textFadeInTime);

		//Icons
		for (int i = 0; i < divisionIcons.length; i++) {
			addWidget(divisionIcons[i]);
			final DummyResizeableWidget pos = divisionPositions[i];
			final SpatialTranslationController mover = divisionIcons[i].getMover();
			final SpatialScaleController scaler = divisionIcons[i].getScaler();
			// Each icon copies the size of its dummy position widget, which the doLayout call
			// above has just computed.
			divisionIcons[i].setSize(pos.getWidth(), pos.getHeight());
			// Clearing drops the removal listener that endDivisions attached on an earlier run;
			// otherwise that listener would remove the icon when this flight ends.
			mover.clearListeners();
			mover.setPosition(tempVec);
			mover.setDamping(.08f);
			getTaskManager().add(new Runnable() {
				public void run() {
					click.play();
					// The target is read when the task runs, after layout, and is written into the
					// shared vector just before translateTo.
					tempVec.set(pos.getPosition().x, pos.getPosition().y, 0);
					mover.translateTo(tempVec, moveSpeed, 1);
				}
			}, timeOffset + (i * .3f));

			getTaskManager().add(new Runnable() {
				public void run() {
					final float off = 1.2f;
					// Three pulses to 1.2 times size and back, with the final entry restoring
					// scale 1. Pulsing starts at timeOffset + 2 plus 0.04 per index.
					scaler.addScalingToQueue(new Vector3f(off, off, 1), 5, 0.1f);
					scaler.addScalingToQueue(new Vector3f(1, 1, 1), 5, 0.7f);
					scaler.addScalingToQueue(new Vector3f(off, off, 1), 5, 0.1f);
					scaler.addScalingToQueue(new Vector3f(1, 1, 1), 5, 0.7f);
					scaler.addScalingToQueue(new Vector3f(off, off, 1), 5, 0.1f);
					scaler.addScalingToQueue(new Vector3f(1, 1, 1), 5, 0.7f);
				}
			}, timeOffset + (i * .04f) + 2);
		}

		// Queued at timeOffset + 0.5 + moveSpeed + 0.5, that is timeOffset + 4, or 7 when
		// timeOffset is 3.
		getTaskManager().add(new Runnable() {
			public void run() {
				endDivisions(runWhenDone);
			}
		}, timeOffset + .5f + moveSpeed + .5f);
	}

	/**
	 * Fades the division label out at once and the track label 0.5 later, removing each when its
	 * fade finishes. Icons head toward -1.5 times the panel size, one every 0.1, and each is
	 * removed on arrival. runWhenDone is queued after textFadeOutTime.
	 */
	private void endDivisions(Runnable runWhenDone) {
		//Text
		final SpatialFadeController divisionFader = divisionLabel.getFader();
		final SpatialFadeController trackFader = trackLabel.getFader();
		divisionFader.fadeTo(noAlpha, textFadeOutTime);
		divisionFader.add(new IControllerListener() {
			public void controllerTaskFinished(AbstractSpatialController controller) {
				removeWidget(divisionLabel);
			}
		});
		getTaskManager().add(new Runnable() {
			public void run() {
				trackFader.fadeTo(noAlpha, textFadeOutTime);
				trackFader.add(new IControllerListener() {
					public void controllerTaskFinished(AbstractSpatialController controller) {
						removeWidget(trackLabel);
					}
				});
			}
		}, .5f);

		//Icons
		final float moveSpeed = 6;
		// Exit point, written once here and read by every queued icon task when it runs.
		tempVec.set(getWidth() * -1.5f, getHeight() * -1.5f, 0);
		for (int i = 0; i < divisionIcons.length; i++) {
			final Image widget = divisionIcons[i];
			final SpatialTranslationController mover = widget.getMover();
			mover.setDamping(.16f);
			getTaskManager().add(new Runnable() {
				public void run() {
					click.play();
					mover.translateTo(tempVec, moveSpeed, 1);
					mover.add(new IControllerListener() {
						public void controllerTaskFinished(AbstractSpatialController controller) {
							removeWidget(widget);
						}
					});
				}
			}, i * .1f);
		}

		getTaskManager().add(runWhenDone, textFadeOutTime);
	}

	/**
	 * Builds five screenshot images. Positions 0 and 1 go in the top row and 2 and 3 in the bottom
	 * row of a two-row column layout. Position 4 goes in a separate BaseLayout with padding 0.5,
	 * which places the last shot in the middle.
	 */
	private void initScreenshots() {
		screenshots = new Image[5];
		screenshotPositions = new DummyResizeableWidget[screenshots.length];

		//Position layout
		//Big middle shot and 4 small shots around it
		BaseLayout position = new BaseLayout();
		getLayout().add(position);
		position.setPadding(-.25f, -1f / 9f);

		BaseLayout screenShotLayout = new BaseLayout();
		position.add(screenShotLayout);
		screenShotLayout.setPadding(.5f, .5f);

		ColumnLayout bottomLayout = new ColumnLayout();
		position.add(bottomLayout);
		RowLayout top = new RowLayout();
		RowLayout bottom = new RowLayout();
		top.setPadding(-.01f, -.01f);
		bottom.setPadding(-.01f, -.01f);
		bottomLayout.add(top);
		bottomLayout.add(bottom);
		for (int i = 0; i < screenshots.length; i++) {
			screenshots[i] = new Image("screenshot" + i, "upsell_shot" + (i + 1), 1, true);
			screenshotPositions[i] = new DummyResizeableWidget();
			if (i == 0 || i == 1) {
				top.add(screenshotPositions[i]);
			} else if (i == 2 || i == 3) {
				bottom.add(screenshotPositions[i]);
			} else {
				screenShotLayout.add(screenshotPositions[i]);
			}
		}
	}

	/**
	 * Laid-out targets for the screenshots, indexed like the screenshots array.
	 */
	private DummyResizeableWidget[] screenshotPositions;
	private Image[] screenshots;
	/**
	 * Spin controller of the current run. It is kept so that the next run and endScreenshots can
	 * remove it from the middle shot.
	 */
	private Controller screenShotSpinner;

	/**
	 * Parks each shot far outside the panel. The first four then fly in, one every 0.3, from 1.5
	 * times the panel size beyond their targets. The last shot is placed at its target at zero
	 * scale, grows to full size and starts spinning. endScreenshots is queued at timeOffset + 7.
	 */
	private void startScreenshots(float timeOffset, final Runnable runWhenDone) {
		final float moveSpeed = 3;

		getLayout().doLayout();
		for (int i = 0; i < screenshots.length; i++) {
			addWidget(screenshots[i]);
			// Both the mover and the spatial are moved out, so neither keeps its position from the
			// previous run.
			screenshots[i].getMover().setPosition(10000, 10000, 0);
			screenshots[i].getSpatial().setLocalTranslation(10000, 10000, 0);
			final DummyResizeableWidget pos = screenshotPositions[i];
			final SpatialTranslationController mover = screenshots[i].getMover();
			final SpatialScaleController scaler = screenshots[i].getScaler();
			screenshots[i].setSize(pos.getWidth(), pos.getHeight());
			mover.clearListeners();
			tempVec.set(getWidth() * 1.5f + pos.getPosition().x, getHeight() * 1.5f + pos.getPosition().y, 0);
			mover.setPosition(tempVec);
			mover.setDamping(.13f);
			final Spatial screenShot = screenshots[i].getSpatial();
			// Rotation step about z, applied once per controller update. The update ignores its
			// time argument, so the spin rate follows the update rate.
			final Quaternion rotSpeed = new Quaternion(new float[] { 0, 0, .0002f });
			if (i != screenshots.length - 1) {
				getTaskManager().add(new Runnable() {
					public void run() {
						click.play();
						tempVec.set(pos.getPosition().x, pos.getPosition().y, 0);
						mover.translateTo(tempVec, moveSpeed, 1);
					}
				}, timeOffset + (i * .3f));
			} else {
				// The middle shot starts at zero x and y scale at its final spot. With i = 4 its
				// grow task runs at timeOffset + 0.7 + 1.2, after the other four have started
				// moving.
				scaler.setScale(0, 0, 1);
				mover.setPosition(pos.getPosition().x, pos.getPosition().y, 0);
				getTaskManager().add(new Runnable() {
					public void run() {
						click.play();
						tempVec.set(1, 1, 0);
						scaler.scaleTo(tempVec, 5, 1);
						// Each run's spin controller replaces the previous run's one, and
						// endScreenshots removes it when it resets the rotation.
						screenShot.removeController(screenShotSpinner);
						screenShot.addController(screenShotSpinner = new Controller() {
							@Override
							public void update(float endTime) {
								screenShot.getLocalRotation().multLocal(rotSpeed);
							}
						});
					}
				}, timeOffset + .7f + (i * .3f));
			}
		}

		getTaskManager().add(new Runnable() {
			public void run() {
				endScreenshots(runWhenDone);
			}
		}, timeOffset + 6 + 1);
	}

	/**
	 * Shrinks every shot toward zero scale and throws each toward -1.5 times the panel size, at
	 * 0.1 plus 0.05 per index. On arrival each shot is removed and its scale, rotation and spin
	 * are reset. runWhenDone is queued after textFadeOutTime.
	 */
	private void endScreenshots(Runnable runWhenDone) {
		for (int i = 0; i < screenshots.length; i++) {
			final SpatialScaleController scaler = screenshots[i].getScaler();
			tempVec.set(0, 0, 0);
			scaler.setDamping(.4f);
			scaler.scaleTo(tempVec, 2, 1);
			tempVec.set(getWidth() * -1.5f, getHeight() * -1.5f, 0);
			final Image widget = screenshots[i];
			final SpatialTranslationController mover = widget.getMover();
			mover.setDamping(.16f);
			getTaskManager().add(new Runnable() {
				public void run() {
					mover.translateTo(tempVec, 19, 1);
					mover.add(new IControllerListener() {
						public void controllerTaskFinished(AbstractSpatialController controller) {
							removeWidget(widget);
							// Scale and rotation are restored, and the spin stopped, only after the
							// shot leaves the screen, so the next run starts from the identity state.
							scaler.setScale(1, 1, 1);
							widget.getSpatial().setLocalRotation(new Quaternion());
							widget.getSpatial().removeController(screenShotSpinner);
						}
					});
				}
			}, i * .05f + .1f);
		}

		getTaskManager().add(runWhenDone, textFadeOutTime);
	}

	/**
	 * Power-up icons, their laid-out slots and the heading label, built by initPowerUps.
	 */
	private Image[] powerUps;
	private DummyResizeableWidget[] powerUpPositions;
	private Label powerUpLabel;

	/**
	 * Stacks rows weighted 2.3, 0.7, 3, 2, 1: an empty row, the heading, then one row of equal
	 * icon slots. The icons come from the names array in order, so its length sets the icon count.
	 */
	private void initPowerUps() {
		String[] powerUpNames = new String[] { "jumparoo_icon", "nitro_icon", "glider_icon", "boots_icon", "division5_logo" };
		powerUps = new Image[powerUpNames.length];
		powerUpPositions = new DummyResizeableWidget[powerUps.length];
		BaseLayout layout = new BaseLayout();
		getLayout().add(layout);
		VariableRowLayout verticalLayout = new VariableRowLayout();
		verticalLayout.setRows(2.3f, .7f, 3, 2, 1);
		layout.add(verticalLayout);
		verticalLayout.add(null);
		BaseLayout horLayout = new BaseLayout();
		verticalLayout.add(horLayout);
		powerUpLabel = new Label("label", "5 fun power-ups", 1, 1, "kimberley_italic_gradient", null);
		horLayout.add(powerUpLabel);
		RowLayout iconLayout = new RowLayout();
		verticalLayout.add(iconLayout);
		iconLayout.setPadding(0, 0);
		for (int i = 0; i < powerUpNames.length; i++) {
			powerUps[i] = new Image("powerUp" + i, powerUpNames[i], 1, false);
			powerUpPositions[i] = new DummyResizeableWidget();
			iconLayout.add(powerUpPositions[i]);
		}
	}

	/**
	 * Fades in the heading with a rightward drift. Each icon slides in from 1.5 times the panel
	 * width past its slot, one every 0.3. endPowerUps is queued at timeOffset + moveSpeed + 2,
	 * which is 3 + 3 + 2 = 8 when timeOffset is 3.
	 */
	private void startPowerUps(float timeOffset, final Runnable runWhenDone) {
		final float moveSpeed = 3;

		//Text
		addWidget(powerUpLabel);
		powerUpLabel.getFader().setColor(noAlpha);
		getLayout().doLayout();
		getTaskManager().add(new Runnable() {
			public void run() {
				powerUpLabel.getFader().fadeTo(fullAlpha, textFadeInTime);
				moveSlowly(powerUpLabel.getMover(), 200, 400);
			}
		}, timeOffset);

		//Icons
		for (int i = 0; i < powerUps.length; i++) {
			addWidget(powerUps[i]);
			powerUps[i].getMover().setPosition(10000, 10000, 0);
			powerUps[i].getSpatial().setLocalTranslation(10000, 10000, 0);
			final DummyResizeableWidget pos = powerUpPositions[i];
			final SpatialTranslationController mover = powerUps[i].getMover();
			powerUps[i].getScaler();
			powerUps[i].setSize(pos.getWidth(), pos.getHeight());
			mover.clearListeners();
			// Every icon starts at slot 0's y, so the entry is a horizontal slide along the row.
			tempVec.set(getWidth() * 1.5f + pos.getPosition().x, powerUpPositions[0].getPosition().y, 0);
			mover.setPosition(tempVec);
			mover.setDamping(.13f);
			getTaskManager().add(new Runnable() {
				public void run() {
					click.play();
					tempVec.set(pos.getPosition().x, pos.getPosition().y, 0);
					mover.translateTo(tempVec, moveSpeed, 1);
				}
			}, timeOffset + (i * .3f));
		}

		getTaskManager().add(new Runnable() {
			public void run() {
				endPowerUps(runWhenDone);
			}
		}, timeOffset + moveSpeed + 2);
	}

	/**
	 * The heading fades out after textFadeInTime and is removed at textFadeInTime + 2 by a timed
	 * task, not by a fade listener. The icons slide out left along slot 0's row, one every 0.1,
	 * and each is removed on arrival.
	 */
	private void endPowerUps(Runnable runWhenDone) {
		//Text
		getTaskManager().add(new Runnable() {
			public void run() {
				powerUpLabel.getFader().fadeTo(noAlpha, textFadeOutTime);
			}
		}, textFadeInTime);
		getTaskManager().add(new Runnable() {
			public void run() {
				removeWidget(powerUpLabel);
			}
		}, textFadeInTime + 2);

		//Icons
		final float moveSpeed = 6;
		tempVec.set(getWidth() * -1.5f, powerUpPositions[0].getPosition().y, 0);
		for (int i = 0; i < powerUps.length; i++) {
			final Image widget = powerUps[i];
			final SpatialTranslationController mover = widget.getMover();
			mover.setDamping(.16f);
			getTaskManager().add(new Runnable() {
				public void run() {
					click.play();
					mover.translateTo(tempVec, moveSpeed, 1);
					mover.add(new IControllerListener() {
						public void controllerTaskFinished(AbstractSpatialController controller) {
							removeWidget(widget);
						}
					});
				}
			}, i * .1f);
		}

		getTaskManager().add(runWhenDone, textFadeOutTime);
	}

	private Label[] madLabels;
	private Label[] racingLabels;

	/**
	 * Five lines, one of them blank, in rows weighted 5.5, 5, 5.5. Each padding is 8 minus half
	 * the line count, which keeps the label column centred. The racing and why texts use the same
	 * formula.
	 */
	private void initMadMovesText() {
		String[] labelText = new String[] { 
				"This game is easy to learn,", 
				"and hard to master.", 
				"", 
				"You will learn " +
				"many difficult moves" };

		VariableRowLayout verLayout = new VariableRowLayout();
		getLayout().add(verLayout);
		float padding = 8 - labelText.length * .5f;
		verLayout.setRows(padding, labelText.length, padding);
		verLayout.add(null);

		ColumnLayout layout = new ColumnLayout();
		verLayout.add(layout);

		madLabels = new Label[labelText.length];
		for (int i = 0; i < labelText.length; i++) {
			madLabels[i] = new Label("mad" + i, labelText[i], 1, 1, "kimberley_italic_gradient", null);
			layout.add(madLabels[i]);
		}
	}

	/**
	 * Each label starts transparent with old listeners dropped, then fades in 2 after the previous
	 * one. The first line drifts left, the second drifts right, and the rest stay still. With
	 * timeOffset 1 the lines appear at 1, 3, 5, 7 and 9, and endMadMoves starts at 11.
	 */
	private void startMadMoves(float timeOffset, final Runnable runWhenDone) {
		for (int i = 0; i < madLabels.length; i++) {
			final int index = i;
			final Label label = madLabels[i];
			label.getFader().setColor(noAlpha);
			label.getFader().clearListeners();

			addWidget(label);
			getTaskManager().add(new Runnable() {
				public void run() {
					label.getFader().fadeTo(fullAlpha, textFadeInTime);
					if (index == 0) {
						moveSlowly(label.getMover(), -200, 700);
					} else if (index == 1) {
						moveSlowly(label.getMover(), 200, 700);
					}
				}
			}, timeOffset + (i * 2f));
		}
		getLayout().doLayout();
		getTaskManager().add(new Runnable() {
			public void run() {
				endMadMoves(runWhenDone);
			}
		}, timeOffset + 10);
	}

	/**
	 * Labels are handled 0.2 apart: each drops queued fades and listeners, fades out, and is
	 * removed when its fade finishes. runWhenDone is queued at 0.3 + textFadeOutTime, that is 1.3.
	 */
	private void endMadMoves(Runnable runWhenDone) {
		for (int i = 0; i < madLabels.length; i++) {
			final Label label = madLabels[i];
			getTaskManager().add(new Runnable() {
				public void run() {
					label.getFader().clearFadeQueue();
					label.getFader().clearListeners();
					label.getFader().fadeTo(noAlpha, textFadeOutTime);
					label.getFader().add(new IControllerListener() {
						public void controllerTaskFinished(AbstractSpatialController controller) {
							removeWidget(label);
						}
					});
				}
			}, i * .2f);
		}
		getTaskManager().add(runWhenDone, .3f + textFadeOutTime);
	}

	/**
	 * Builds the single racing line with the same centred layout: 8 - 0.5 = 7.5 on each side of
	 * one row.
	 */
	private void initRacingText() {
		String[] labelText = new String[] { 
				"But mostly it's just about the racing...",
		};

		VariableRowLayout verLayout = new VariableRowLayout();
		getLayout().add(verLayout);
		float padding = 8 - labelText.length * .5f;
		verLayout.setRows(padding, labelText.length, padding);
		verLayout.add(null);

		ColumnLayout layout = new ColumnLayout();
		verLayout.add(layout);

		racingLabels = new Label[labelText.length];
		for (int i = 0; i < labelText.length; i++) {
			racingLabels[i] = new Label("mad" + i, labelText[i], 1, 1, "kimberley_italic_gradient", null);
			layout.add(racingLabels[i]);
		}
	}

	/**
	 * Follows the pattern of startMadMoves for the racing line. endRacingText is queued at
	 * timeOffset + textFadeInTime + 2.
	 */
	private void startRacingText(float timeOffset, final Runnable runWhenDone) {
		for (int i = 0; i < racingLabels.length; i++) {
			final int index = i;
			final Label label = racingLabels[i];
			label.getFader().setColor(noAlpha);
			label.getFader().clearListeners();

			addWidget(label);
			getTaskManager().add(new Runnable() {
				public void run() {
					label.getFader().fadeTo(fullAlpha, textFadeInTime);
					if (index == 0) {
						moveSlowly(label.getMover(), -200, 700);
					} else if (index == 1) {
						moveSlowly(label.getMover(), 200, 700);
					}
				}
			}, timeOffset + (i * 2f));
		}
		getLayout().doLayout();
		getTaskManager().add(new Runnable() {
			public void run() {
				endRacingText(runWhenDone);
			}
		}, timeOffset + textFadeInTime + 2);
	}

	/**
	 * Fades out and removes the racing line as endMadMoves does, and queues runWhenDone after
	 * textFadeOutTime.
	 */
	private void endRacingText(Runnable runWhenDone) {
		for (int i = 0; i < racingLabels.length; i++) {
			final Label label = racingLabels[i];
			getTaskManager().add(new Runnable() {
				public void run() {
					label.getFader().clearFadeQueue();
					label.getFader().clearListeners();
					label.getFader().fadeTo(noAlpha, textFadeOutTime);
					label.getFader().add(new IControllerListener() {
						public void controllerTaskFinished(AbstractSpatialController controller) {
							removeWidget(label);
						}
					});
				}
			}, i * .2f);
		}
		getTaskManager().add(runWhenDone, textFadeOutTime);
	}

	/**
	 * Resource names for the replay step: the replay to load, the ability given to its
	 * participant, and the track passed to prepareTimeAttackRace.
	 */
	protected String replayFile = "upsell";
	protected String specialAbility = "nitro";
	protected String trackFile = "upsell";

	private void initReplay() {

	}

	/**
	 * Full-display cover quad and its fader. The quad is attached while it covers the game and
	 * detached once it has faded out.
	 */
	private Quad screenQuad;
	private SpatialFadeController screenQuadFader;

	/**
	 * Loads the replay and prepares a two-bike race from it. At timeOffset it unpauses the game,
	 * starts the replay component, locks and zooms the camera, and fades the cover quad away.
	 * endReplay is queued at timeOffset + 7. A failed load is rethrown as an
	 * MsmStateMachineException.
	 */
	private void startReplay(float timeOffset, final Runnable runWhenDone) {
		//Debugging mode
		if (gameState == null) {
			runWhenDone.run();
			return;
		}

		//Init replay
		try {
			ReplayAI replay = (ReplayAI) ResourceManager.getInstance().load("replayAI", replayFile, null);
			// Sets the recorded data to start at time 3.2 instead of its beginning.
			replay.getReplayData().setStartAtTime(3.2);
			ReplayMetaData metadata = new ReplayMetaData();
			// The single participant gets the specialAbility field plus the recorded bike result
			// and replay data.
			metadata.addParticipant(specialAbility, replay.getOpponentReplay().getBikeResult(), replay.getReplayData());
			prepareTimeAttackRace(0, 0, metadata, trackFile);
		} catch (IOException e) {
			throw new MsmStateMachineException("Could not load Upsell replay.", e);
		}

		//Start replay
		getTaskManager().add(new Runnable() {
			public void run() {
				gameState.setPaused(false);
				gameState.resetBikePositions();
				gameState.setControlEnabled(true, true);
				gameState.startReplayComponent();
				gameState.waitForStabilizedFrameRate(true);
				gameState.lockCameraAt(90);
				gameState.setCamZoom(.04f);

				// Listeners from an earlier quad fade are dropped, so only this detach runs when
				// the fade finishes.
				screenQuadFader.clearListeners();
				screenQuadFader.fadeTo(noAlpha, 1);
				screenQuadFader.add(new IControllerListener() {

					public void controllerTaskFinished(AbstractSpatialController controller) {
						getNode().detachChild(screenQuad);
					}
				});
			}
		}, timeOffset);

		//Stop replay
		getTaskManager().add(new Runnable() {
			public void run() {
				endReplay(runWhenDone);
			}
		}, timeOffset + 2 + 5);
	}

	private void endReplay(Runnable runWhenDone) {
		screenQuadFader.clearListeners();
		// The quad is reattached and fades in over the still-running race, and the game is paused
		// only once it fully covers the screen. The next step waits for that moment.
		getNode().attachChild(screenQuad);
		screenQuadFader.fadeTo(fullAlpha, 1);
		screenQuadFader.add(new IControllerListener() {

			public void controllerTaskFinished(AbstractSpatialController controller) {
				gameState.setPaused(true);
				gameState.setCamZoom(.05f);
				if (runWhenDone != null) {
					runWhenDone.run();
				}
			}
		});
	}

	/**
	 * Resource names for the racing replay step, used by startRacingReplay in the same way
	 * startReplay uses the replay fields.
	 */
	protected String racingReplayFile = "upsell_andover";
	protected String racingSpecialAbility = "nitro";
	protected String racingTrackFile = "andover";
	private Label[] whyLabels;
	private Label[] buyLabels;

	private void initRacingReplay() {

	}

	/**
	 * Works like startReplay with the racing resources and a start time of 2, without the camera
	 * lock and zoom. The cover quad fades out 2 after the race starts, and endRacingReplay is
	 * queued at timeOffset + 11.
	 */
	private void startRacingReplay(float timeOffset, final Runnable runWhenDone) {
		//Debugging mode
		if (gameState == null) {
			runWhenDone.run();
			return;
		}

		//Init replay
		try {
			ReplayAI replay = (ReplayAI) ResourceManager.getInstance().load("replayAI", racingReplayFile, null);
			replay.getReplayData().setStartAtTime(2);
			ReplayMetaData metadata = new ReplayMetaData();
			metadata.addParticipant(racingSpecialAbility, replay.getOpponentReplay().getBikeResult(), replay.getReplayData());
			prepareTimeAttackRace(0, 0, metadata, racingTrackFile);
		} catch (IOException e) {
			throw new MsmStateMachineException("Could not load Upsell racing replay.", e);
		}

		//Start replay
		getTaskManager().add(new Runnable() {
			public void run() {
				gameState.setPaused(false);
				gameState.resetBikePositions();
				gameState.setControlEnabled(true, true);
				gameState.startReplayComponent();
				gameState.waitForStabilizedFrameRate(true);

				getTaskManager().add(new Runnable() {
					public void run() {
						screenQuadFader.clearListeners();
						screenQuadFader.fadeTo(noAlpha, 1);
						screenQuadFader.add(new IControllerListener() {

							public void controllerTaskFinished(AbstractSpatialController controller) {
								getNode().detachChild(screenQuad);
							}
						});
					}
				}, 2);
			}
		}, timeOffset);

		//Stop replay
		getTaskManager().add(new Runnable() {
			public void run() {
				endRacingReplay(runWhenDone);
			}
		}, timeOffset + 2 + 9);
	}

	/**
	 * Covers and pauses the race as endReplay does: the quad fades back in, and the callback runs
	 * only when the quad is fully opaque.
	 */
	private void endRacingReplay(Runnable runWhenDone) {
		screenQuadFader.clearListeners();
		getNode().attachChild(screenQuad);
		screenQuadFader.fadeTo(fullAlpha, 1);
		screenQuadFader.add(new IControllerListener() {

			public void controllerTaskFinished(AbstractSpatialController controller) {
				gameState.setPaused(true);
				gameState.setCamZoom(.05f);
				if (runWhenDone != null) {
					runWhenDone.run();
				}
			}
		});
	}

	/**
	 * Five why lines, the second one blank, centred with the same padding formula: 5.5 above and
	 * below.
	 */
	private void initWhy() {
		String[] labelText = new String[] { 
				"Why you should buy the game:", 
				"", 
				"You Take NO Risk - 90 day money back guarantee",
				"You will enjoy top notch FUN lasting for years", 
				"You will escape the worries of the real world"
		};

		VariableRowLayout verLayout = new VariableRowLayout();
		getLayout().add(verLayout);
		float padding = 8 - labelText.length * .5f;
		verLayout.setRows(padding, labelText.length, padding);
		verLayout.add(null);

		ColumnLayout layout = new ColumnLayout();
		verLayout.add(layout);

		whyLabels = new Label[labelText.length];
		for (int i = 0; i < labelText.length; i++) {
			whyLabels[i] = new Label("mad" + i, labelText[i], 1, 1, "kimberley_italic_gradient", null);
			layout.add(whyLabels[i]);
		}
	}

	/**
	 * Staggers the lines with extra offsets of 0, 0, 1, 5 and 9, plus 1 per index. With timeOffset
	 * 1 they appear at 1, 2, 4, 9 and 14, and endWhy follows at timeOffset + 17.
	 */
	private void startWhy(float timeOffset, final Runnable runWhenDone) {
		for (int i = 0; i < whyLabels.length; i++) {
			final int index = i;
			final Label label = whyLabels[i];
			label.getFader().setColor(noAlpha);
			label.getFader().clearListeners();

			addWidget(label);
			float offset = 0;
			if (i == 1) {
				offset = 0;
			} else if (i == 2) {
				offset = 1;
			} else if (i >= 3) {
				offset = 1 + (4 * (i - 2));
			}
			getTaskManager().add(new Runnable() {
				public void run() {
					label.getFader().fadeTo(fullAlpha, textFadeInTime);
					if (index >= 2) {
						// Drift per line: index 2 moves -80, index 3 moves 60, and index 4 moves
						// 120, each scaled by moveSlowly. The heading and the blank line stay
						// still.
						float offset = index > 2 ? 60 : -80;
						if (index > 3) {
							offset = 120;
						}
						moveSlowly(label.getMover(), offset, 900);
					}
				}
			}, timeOffset + offset + (i * 1f));
		}
		getLayout().doLayout();
		getTaskManager().add(new Runnable() {
			public void run() {
				endWhy(runWhenDone);
			}
		}, timeOffset + 17);
	}

	private void endWhy(Runnable runWhenDone) {
		for (int i = 0; i < whyLabels.length; i++) {
			final Label label = whyLabels[i];
			getTaskManager().add(new Runnable() {
				public void run() {
					label.getFader().clearListeners();
					label.getFader().fadeTo(noAlpha, textFadeOutTime);
					label.getFader().add(new IControllerListener() {
						public void controllerTaskFinished(AbstractSpatialController controller) {
							removeWidget(label);
						}
					});
				}
			}, i * .2f);
		}
		getTaskManager().add(runWhenDone, textFadeOutTime);
	}

	/**
	 * Both buttons are added by startBuy and removed by endBuy.
	 */
	private MenuButton quitButton;
	private MenuButton purchaseButton;

	/**
	 * Builds the two buy lines and a button row. Row weights are 8, 2, 1.5, 1.5 and 3, the first
	 * from 9 minus half the line count. The null entries leave the first and third rows empty. A
	 * leading null with column weights 1, 2, 2, 1 places the buttons in the two middle columns.
	 */
	private void initBuy() {
		String[] labelText = new String[] { 
				"Get the full version NOW", 
				"You could be playing within minutes..."
		};

		VariableRowLayout verLayout = new VariableRowLayout();
		getLayout().add(verLayout);
		float padding = 9 - labelText.length * .5f;
		verLayout.setRows(padding, labelText.length, 2.5f - labelText.length * .5f, 1.5f, 3);
		verLayout.add(null);

		ColumnLayout layout = new ColumnLayout();
		verLayout.add(layout);

		buyLabels = new Label[labelText.length];
		for (int i = 0; i < labelText.length; i++) {
			buyLabels[i] = new Label("mad" + i, labelText[i], 1, 1, "kimberley_italic_gradient", null);
			layout.add(buyLabels[i]);
		}

		VariableColumnLayout buttonLayout = new VariableColumnLayout();
		buttonLayout.setColumns(1, 2, 2, 1);
		buttonLayout.add(null);
		verLayout.add(null);
		verLayout.add(buttonLayout);
		buttonLayout.setPadding(0, 0);

		BaseLayout purchaseLayout = new BaseLayout();
		purchaseLayout.setPadding(0, .07f);
		BaseLayout quitLayout = new BaseLayout();
		quitLayout.setPadding(.2f, .3f);

		quitButton = new MenuButton("quitButton", "No, never", 1, 1);
		// Quitting clears the buy screen, then fires a ButtonPressed event carrying the button's
		// name. With no event manager, the panel deactivates and activates itself instead, which
		// starts the next entry of the view cycle.
		quitButton.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton fMenuButton, Vector3f worldPosition) {
				endBuy(new Runnable() {
					public void run() {
						if (getEventManager() != null) {
							getEventManager().fireEvent("ButtonPressed",
									new String[][] { { "name" }, { fMenuButton.getName() } });
						} else {
							//For testing purposes
							onDeactivate();
							onActivate();
						}
					}
				});
			}
		});
		quitLayout.add(quitButton);

		// Purchasing clears the buy screen and fires the same ButtonPressed event with this
		// button's name.
		purchaseButton = new BuyMenuButton("purchaseButton", "Purchase Now", 1, 1);
		purchaseButton.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton fMenuButton, Vector3f worldPosition) {
				endBuy(new Runnable() {
					public void run() {
						getEventManager().fireEvent("ButtonPressed",
								new String[][] { { "name" }, { fMenuButton.getName() } });
					}
				});
			}
		});
		purchaseLayout.add(purchaseButton);

		// Each button's side is chosen at random only once, because initBuy runs only on the first
		// activation.
		if (Math.random() < .5) {
			buttonLayout.add(quitLayout);
			buttonLayout.add(purchaseLayout);
		} else {
			buttonLayout.add(purchaseLayout);
			buttonLayout.add(quitLayout);
		}
	}

	/**
	 * Resumes the GUI handler that onActivate paused, and fades the buy lines in 0.2 apart, with
	 * the second line drifting right. At timeOffset it adds both buttons, focuses the purchase
	 * button, and lays out again so the buttons take their slots.
	 */
	private void startBuy(float timeOffset) {
		getGuiHandler().setPaused(false);
		for (int i = 0; i < buyLabels.length; i++) {
			final int index = i;
			final Label label = buyLabels[i];
			label.getFader().setColor(noAlpha);

			addWidget(label);
			getTaskManager().add(new Runnable() {
				public void run() {
					label.getFader().fadeTo(fullAlpha, textFadeInTime);
					if (index == 1) {
						moveSlowly(label.getMover(), 80, 400);
					}
				}
			}, timeOffset + (i * .2f));
		}
		getTaskManager().add(new Runnable() {
			public void run() {
				addWidget(quitButton);
				addWidget(purchaseButton);
				getGuiHandler().focusWidget(purchaseButton);
				getLayout().doLayout();
			}
		}, timeOffset);
	}

	/**
	 * Removes the buy lines and both buttons immediately, with no fade, and runs runWhenDone
	 * within the same call.
	 */
	private void endBuy(final Runnable runWhenDone) {
		for (int i = 0; i < buyLabels.length; i++) {
			removeWidget(buyLabels[i]);
		}
		removeWidget(quitButton);
		removeWidget(purchaseButton);
		runWhenDone.run();
	}

	/**
	 * Builds race properties from parallel key and value arrays: the given track, 2 laps, 2 bikes
	 * with bike0 driven by the replay and bike1 by the computer, and the camera on bike 0. It also
	 * turns on the start sequence, finish line and time attack, and takes the control mode from
	 * the current profile's difficulty name. The division and track indexes are then copied into
	 * the race results.
	 */
	private void prepareTimeAttackRace(int division, int track, ReplayMetaData metadata, String trackDesc)
			throws IOException {
		gameState.prepareNewRace(Utils.getProperties(new String[][] { 
				{ "track", "numberOfLaps", "numberOfBikes", "bike0", "bike1",
						"cameraFollowBikeNumber", "startsequence", "finishline", 
						"controlMode", "specialAbility", "timeAttack" },
				{ trackDesc, "2", "2", "replay", "computer", "0", "true", "true", 
						Profile.getCurrentProfile(getSettings()).getDifficulty().getName(), 
						specialAbility, "true" }
		}), null, division, track, metadata);
		gameState.getRaceResults().setDivisionIndex(division);
		gameState.getRaceResults().setTrackIndex(track);
	}

	/**
	 * Resumes the GUI handler that onActivate paused; the game state is not unpaused here.
	 */
	@Override
	public void onDeactivate() {
		super.onDeactivate();
		getGuiHandler().setPaused(false);
	}
}
