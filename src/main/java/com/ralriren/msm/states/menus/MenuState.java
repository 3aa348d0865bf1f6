/*
 * Runs the menu game state: it shows the logo, builds every menu panel at the same height-derived
 * size, registers them through addMenu, and attaches a profile summary to the main panel. While
 * the menus are up, it keeps a computer-only race running behind them through the shared
 * GameState. That race is started on the first activation, and later whenever a
 * "StartNewBackgroundRace" event arrives: right away if the state is active, otherwise on its next
 * activation. resizeGui repeats the size ratios used at construction, so panels, logo and profile
 * panel stay in proportion to the window height.
 */
package com.ralriren.msm.states.menus;

import com.jme.input.InputHandler;
import com.jme.math.Vector2f;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.msm.Game;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gui.turbogui.Image;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.statemachine.MsmStateMachineException;
import com.ralriren.msm.states.MsmGameStateException;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.sound.SFX;
import com.ralriren.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

public class MenuState extends BaseMenuState {

    private float textSize;
    private ILayout layout;
    private Image logo;

    private MainMenuPanel mainMenuPanel;
    private ProfilePanel profilePanel;
    /**
     * Shared with the race state; this class only uses it to prepare the background race.
     */
    private GameState gameState;

    public MenuState(String name, GameSettings settings, URL guiSkinURL, GameState gameState) {
        super(name, settings, guiSkinURL);
        this.gameState = gameState;
    }

    public MenuState(String name, GameSettings settings, URL guiSkinURL, InputHandler inputHandler, GameState gameState) {
        super(name, settings, guiSkinURL, inputHandler);
        this.gameState = gameState;
    }

    @Override
    protected void initGUI() {
        // "Main" names the menu shown first; it matches the name MainMenuPanel passes to its
        // superclass.
        setPanelPosition(0.5f, 0.3f);
        setMenuToSwitchToWhenReady("Main");
        textSize = 1.24f;
        DisplaySystem display = DisplaySystem.getDisplaySystem();
        logo = new Image("Logo", "logomenu", display.getHeight() * 0.46f);
        logo.editLoaderProperties().setProperty("textureMinFilter", "1");
        getGui().addWidget(logo, new Vector2f(0.500625f, 0.76f), true, true);

        // Every panel uses the same size derived from display height. For example, a 720-pixel
        // display gives 453.6 by 324; resizeGui applies the same 0.63 and 0.45 factors.
        float mainMenuPanelWidth = display.getHeight() * 0.63f;
        float mainMenuPanelHeight = display.getHeight() * 0.45f;
        mainMenuPanel = new MainMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings());
        addMenu(mainMenuPanel);
        // Kept in a local because VideoMenuPanel receives a reference to it.
        InfoMenuPanel infoPanel = new InfoMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings());
        addMenu(infoPanel);
        addMenu(new PlayMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()));
        addMenu(new ChooseTimeAttackModeMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()));
        addMenu(new RenameProfileMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()));

        addMenu(new OptionsMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()));
        addMenu(new VideoMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings(), infoPanel));
        // One sound per volume row, in the row order passed below; the music row has no preview
        // and gets null. If any sound fails to load, the whole array becomes null instead.
        SFX[] previewSFXs = new SFX[4];
        try {
            previewSFXs[0] = null;
            previewSFXs[1] = (SFX)ResourceManager.getInstance().load("sfx", "beep", null);
            previewSFXs[2] = (SFX)ResourceManager.getInstance().load("sfx", "bikenoise_plus_145384", null);
            previewSFXs[3] = (SFX)ResourceManager.getInstance().load("sfx", "bikenoise_plus_145384", null);
        } catch (IOException e) {
            Logger.getLogger(Game.class.getName()).warning("Could not load preview sounds. Exception: " + e);
            previewSFXs = null;
        }
        addMenu(new AudioMenuPanel(
                mainMenuPanelWidth,
                mainMenuPanelHeight,
                getGui(),
                getSettings(),
                new String[][] {
                        { "Music volume:", "GameMusicVolume" },
                        { "Sound effects volume:", "GameSFXVolume" },
                        { "Player engine volume:", "GamePlayerEngineVolume" },
                        { "Opponent engine volume:", "GameOpponentEngineVolume" } },
                previewSFXs));
        addMenu(new ControlsMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()));
        ConfigureKeyboardMenuPanel configureKeyboard;
        // The three configure panels are created first so both control-scheme panels can receive
        // references to them.
        addMenu(configureKeyboard = new ConfigureKeyboardMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()));
        ConfigureGamepadMenuPanel configureGamepad;
        addMenu(configureGamepad = new ConfigureGamepadMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()));
        ConfigureMouseMenuPanel configureMouse;
        addMenu(configureMouse = new ConfigureMouseMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()));
        addMenu(new ArcadeControlsMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings(), configureGamepad,
                configureKeyboard, configureMouse));
        addMenu(new SimulationControlsMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings(), configureGamepad,
                configureKeyboard, configureMouse));

        addMenu(new ProfileMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()));
        addMenu(new NewProfileMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()));

        addMenu(new ConfirmMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()));

        addMenu(new InGameMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()));

        addMenu(new YouWonMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()));
        addMenu(new YouLostMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()));
        addMenu(new CompletedGameMenuPanel(mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()));

    	// An anonymous subclass with no overrides, registered under the name "Empty".
    	addMenu(new BaseMenuPanel("Empty", mainMenuPanelWidth, mainMenuPanelHeight, getGui(), getSettings()) {});

        // Sized from display height, here and in resizeGui.
        profilePanel = new ProfilePanel("ProfilePanel", display.getHeight() * 0.2f, display.getHeight() * 0.2f, getGui(), settings,
                textSize);
        // Attached to the main panel rather than to the GUI, so it is shown with that panel only.
        mainMenuPanel.addWidget(profilePanel, new Vector2f(-0.3f, 1.8f), true, true);
    }

    @Override
    protected void onActivate() throws IOException {
        // The background race is prepared before the superclass activation runs. The flag starts
        // true, so the first activation always starts a race.
        if (startNewBackgroundRaceWhenActivated) {
            startNewBackgroundRace();
            startNewBackgroundRaceWhenActivated = false;
        }
        super.onActivate();
    }

    private void startNewBackgroundRace() throws IOException {
        DivisionDescriptor divisions = null;
        // Reads the current profile's progress; a null division or a negative index falls back to
        // division 0.
        ProgressData.Division current = Profile.getCurrentProfile(getSettings()).getData().getProgressData().getCurrentDivision();
        try {
            // Arcade and simulation profiles use different division descriptors, so the chosen
            // track follows the profile's difficulty.
            if (Profile.getCurrentProfile(getSettings()).getDifficulty() == Difficulty.Arcade) {
                divisions = (DivisionDescriptor)ResourceManager.getInstance().load("divisiondescriptor", "arcade_divisions", null);
            } else {
                divisions = (DivisionDescriptor)ResourceManager.getInstance().load("divisiondescriptor", "simulation_divisions", null);
            }
        } catch (IOException e) {
            throw new MsmStateMachineException(e);
        }

        int divisionIndex = -1;
        if (current != null) {
            divisionIndex = current.getIndex();
        }
        if (divisionIndex < 0) {
            divisionIndex = 0;
        }
        int max = divisions.getNumberOfTracks(divisionIndex);
        // Math.random() returns a value in [0, 1), so floor(random × max) picks a track index from
        // 0 to max−1; for example, max 5 and random 0.73 give floor(3.65) = 3. The check below
        // clamps any result at or above max.
        int index = (int)Math.floor(Math.random() * max);
        if (index >= max) {
            index = max - 1;
        }

        String track = divisions.getTrack(divisionIndex, index);
        // The environment is passed only while the game state has no parallax yet. Later races
        // send only the track and keep the existing environment.
        if (gameState.getParallax() == null) {
            gameState.prepareNewRace(Utils.getProperties(new String[][] {
                    { "environment", "track", "numberOfBikes", "bike0", "bike1", "cameraFollowBikeNumber",
                            "startsequence", "finishline" },
                            { divisions.getEnvironment(divisionIndex, null), track, "1", "computer",
                        "computer", "-1", "false", "false" } }));
        } else {
            gameState.prepareNewRace(Utils.getProperties(new String[][] {
                    { "track", "numberOfBikes", "bike0", "bike1", "cameraFollowBikeNumber", "startsequence",
                            "finishline" },
                            { track, "1", "computer", "computer", "-1", "false", "false" } }));
        }
    }

    @Override
    protected void resizeGui(Vector2f size) {
        super.resizeGui(size);
        // Repeats the factors from initGUI for every registered menu, not just those created here.
        for (int i=0; i<menus.size(); i++) {
            menus.get(i).setSize(size.y * 0.63f, size.y * 0.45f);
        }
        logo.setSize(size.y * 0.46f, size.y * 0.46f);
        logo.setPosition(new Vector2f(size.x * 0.5f, size.y * 0.76f));
        // The profile panel is removed, resized and re-added with the same relative anchor, so it
        // keeps its place on the resized main panel.
        mainMenuPanel.removeWidget(profilePanel);
        profilePanel.setSize(size.y * 0.2f, size.y * 0.2f);
        mainMenuPanel.addWidget(profilePanel, new Vector2f(-0.3f, 1.8f), true, true);
    }

    @Override
    protected void setCurrentMenu(BaseMenuPanel menu) {
        super.setCurrentMenu(menu);
        // The profile panel is refreshed on every menu switch; the null check covers calls made
        // before initGUI has created it.
        if (profilePanel != null) {
            profilePanel.update();
        }
    }

    @Override
    public void setGlobalEventManager(EventManager eventManager) {
        super.setGlobalEventManager(eventManager);
        // Uses profilePanel without a null check, so initGUI must run before this method.
        profilePanel.setEventManager(getGlobalEventManager());
        eventManager.registerListener("StartNewBackgroundRace", this);
    }

    /**
     * Starts true so the first activation prepares a race; cleared each time a race is prepared.
     */
    boolean startNewBackgroundRaceWhenActivated = true;

    @Override
    public void handleEvent(ReceivedEvent event) {
        super.handleEvent(event);
        if ("StartNewBackgroundRace".equals(event.getName())) {
            // While active, the race restarts at once. Otherwise the request is only recorded, and
            // onActivate acts on it later.
            if (isActive()) {
                startNewBackgroundRaceWhenActivated = false;
                try {
                    startNewBackgroundRace();
                } catch (IOException e) {
                    // Rethrows the load failure wrapped in MsmGameStateException, which
                    // handleEvent does not declare.
                    throw new MsmGameStateException(e);
                }
            } else {
                startNewBackgroundRaceWhenActivated = true;
            }
        }
    }

}
