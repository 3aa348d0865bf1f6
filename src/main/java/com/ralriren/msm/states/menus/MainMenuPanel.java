/*
 * Builds the main menu: a centred column of Play, Options, Editor and Quit buttons, an optional
 * purchase or website button, and a credits button, a store image button and a credit image placed
 * by hand. Each button's click listener fires an event on the panel's event manager ("SwitchMenu"
 * with a menu name, or "ButtonPressed" with a button name), so the state machine that owns the
 * panel decides what happens next. Sizes and positions are derived from the panel height in
 * setSize, which runs once at the end of initGUI and again on every resize. In builds whose
 * version setting matches one of three listed values, the panel also watches the keyboard each
 * frame for a typed key sequence that sets a global unlock flag.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.IWidget;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.msm.Game;
import com.ralriren.msm.gui.turbogui.Image;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.BuyMenuButton;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.utils.Font;
import com.ralriren.utils.controllers.SpatialTranslationController;

import java.io.IOException;
import java.util.Properties;

import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;

public class MainMenuPanel extends BaseMenuPanel {

    /**
     * Set only in the constructor, from the version setting; when false, updateGeometricState does
     * no key checks.
     */
    private boolean cheatEnabled = false;
    /**
     * Column layout for the button stack; initGUI adds entries in top-to-bottom order and setSize
     * re-runs it.
     */
    private ILayout layout;
    private MenuButton creditsButton;
    private MenuButton editorButton;
    /**
     * Created in initGUI and placed by hand in setSize rather than through the column layout.
     */
    private AppstoreButton appstoreButton;

    /*
     * (non-Javadoc)
     *
     * @see com.ralriren.msm.states.menus.BaseMenuPanel#getMover()
     */
    @Override
    public SpatialTranslationController getMover() {
        return super.getMover();
    }

    /**
     * The layout is built before initGUI because initGUI adds every button to it and finishes with
     * setSize, which calls layout.doLayout().
     */
    public MainMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings) {
        super("Main", width, height, guiHandler, settings);
        String version = settings.get("version", "Demo");
        if ("Review".equals(version) || "InternalTest".equals(version) || "ExternalTest".equals(version)) {
            cheatEnabled  = true;
        }
        this.layout = new ColumnLayout(new Vector2f(), width, height, 0.024f, 0.25f);
        initGUI();
    }

    private void initGUI() {
        Properties props = new Properties();
        props.setProperty("charSpacingFactor", "0.65");
        Font font;
        try {
            font = (Font)ResourceManager.getInstance().load("font", "menufont", props);
            font = (Font)ResourceManager.getInstance().load("font", "menufontover", props);
            font = (Font)ResourceManager.getInstance().load("font", "textfont", props);
            font = (Font)ResourceManager.getInstance().load("font", "textfontblack", props);
        } catch (IOException e) {}

        // Each column button is added to the panel for drawing and input, and separately to the
        // layout, which only places it.
        MenuButton playButton = new MenuButton("playButton", "Play", 200, 50, textSize);
        addWidget(playButton, new Vector2f(0.5f, 0.5f), true, true);
        playButton.addListener(new IButtonClickedListener() {
            @Override
            public void onClick(MenuButton button, Vector3f clickPos) {
                MainMenuPanel.this.getEventManager().fireEvent("SwitchMenu",
                        new String[][] { { "menu" }, { "Play" } });
            }
        });
        layout.add(playButton);

        MenuButton optionsButton = new MenuButton("optionsButton", "Options", 200, 50, textSize);
        addWidget(optionsButton, new Vector2f(0.5f, 0.5f), true, true);
        optionsButton.addListener(new IButtonClickedListener() {
            @Override
            public void onClick(MenuButton button, Vector3f clickPos) {
                MainMenuPanel.this.getEventManager().fireEvent("SwitchMenu",
                        new String[][] { { "menu" }, { "Options" } });
            }
        });
        layout.add(optionsButton);

        MenuButton editor = new MenuButton("editorButton", "Editor", 200, 50, textSize);
        addWidget(editor, new Vector2f(0.5f, 0.3f), true, true);
        editor.addListener(new IButtonClickedListener() {
            @Override
            public void onClick(MenuButton button, Vector3f clickPos) {
                MainMenuPanel.this.getEventManager().fireEvent("ButtonPressed",
                        new String[][] { { "name" }, { "editorButton" } });
            }
        });
        layout.add(editor);
        // Kept in a field; initGUI itself does not use this reference again.
        editorButton = editor;

        // From here the local exitButton names the last focusable button in the column: Quit, or
        // the web button if one is made below.
        MenuButton exitButton = new MenuButton("exitButton", "Quit", 200, 50, textSize);
        addWidget(exitButton, new Vector2f(0.5f, 0.5f), true, true);
        exitButton.addListener(new IButtonClickedListener() {
            @Override
            public void onClick(MenuButton button, Vector3f clickPos) {
                MainMenuPanel.this.getEventManager().fireEvent("ButtonPressed",
                        new String[][] { { "name" }, { button.getName() } });
            }
        });
        layout.add(exitButton);

        // Stays null unless a web button is made; the web button and its listener are only ever
        // created together, so a null listener means no web button exists.
        IButtonClickedListener webListener = null;
        // Demo builds may show a purchase button, other builds a website button; each needs its
        // own boolean setting, and both settings default to "false".
        if ("Demo".equals(getSettings().get("version", "Demo"))) {
            if (Boolean.parseBoolean(getSettings().get("showBuyButtons", "false"))) {
                // Drawn with text at 0.8 of the normal size, presumably to fit the longer label.
                exitButton = new BuyMenuButton("webButton", "get Full Version", 200, 50, textSize * 0.8f);
                webListener = new IButtonClickedListener() {
                    @Override
                    public void onClick(MenuButton button, Vector3f clickPos) {
                        MainMenuPanel.this.getGuiHandler().focusWidget(null);
                        Game.buy("mainmenu");
                    }
                };
            }
        } else {
            if (Boolean.parseBoolean(getSettings().get("showRalrirenLinks", "false"))) {
                exitButton = new MenuButton("webButton", "Visit website", 200, 50, textSize);
                webListener = new IButtonClickedListener() {
                    @Override
                    public void onClick(MenuButton button, Vector3f clickPos) {
                        MainMenuPanel.this.getGuiHandler().focusWidget(null);
                        Sys.openURL("http://www.game-site.example/");
                    }
                };
            }
        }

        // Without a web button, a null entry is added so the layout keeps a slot in that position
        // and the column spacing is the same in both cases.
        if (webListener != null) {
            addWidget(exitButton, new Vector2f(0.5f, 0.5f), true, true);
            exitButton.addListener(webListener);
            layout.add(exitButton);
        } else {
            layout.add(null);
        }
        // Links the last column button back to Play so keyboard or gamepad focus wraps around. For
        // example, with no web button the chain is Quit → Play; with one, it is the web button →
        // Play.
        exitButton.setNextWidget(playButton);
        playButton.setPreviousWidget(exitButton);

        // Built at 1 by 1; setSize gives it its real size from the panel height. It is left out of
        // the column layout.
        creditsButton = new MenuButton("creditsButton", "Credits", 1, 1, textSize);
        addWidget(creditsButton, new Vector2f(0.5f, 0.5f), true, true);
        creditsButton.addListener(new IButtonClickedListener() {
            @Override
            public void onClick(MenuButton button, Vector3f clickPos) {
                MainMenuPanel.this.getEventManager().fireEvent("ButtonPressed",
                        new String[][] { { "name" }, { button.getName() } });
            }
        });

        {
            appstoreButton = new AppstoreButton();
            addWidget(appstoreButton);
        }

        developedBy = new Image("developedBy");
        // A loader property of the image; the value is passed through as given.
        developedBy.editLoaderProperties().setProperty("textureMinFilter", "6");
        developedBy.setImage("developed_by_ralriren");
        addWidget(developedBy);

        // Runs the first layout and places the buttons added by hand, now that every widget
        // exists.
        setSize(getWidth(), getHeight());
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Looks the Play button up by its layer name, so focus starts on Play each time the panel
        // becomes active.
        getGuiHandler().focusWidget(getLayer("playButton"));
    }

    /**
     * Returning true tells the caller the Escape press was handled here.
     */
    @Override
    protected boolean handleEscape() {
        getEventManager().fireEvent("ButtonPressed",
                new String[][] { { "name" }, { "exitButton" } });
        return true;
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        layout.setSize(width, height);
        layout.doLayout();
        // The null checks skip widgets initGUI has not created yet. Positions are in
        // panel-relative units scaled by height; for example, with height 300 the credits button
        // is 120 by 30 at (360, -165), the store button is 120 by 30 at (345, 432), and the credit
        // image is 150 by 30 at (-330, -135).
        if (creditsButton != null) {
            creditsButton.setSize(height * 0.4f, height * 0.1f);
            creditsButton.setPosition(new Vector2f(height * 1.2f, -height * 0.55f));
        }
        if (appstoreButton != null) {
            appstoreButton.setSize(height * 0.4f, height * 0.1f);
            appstoreButton.setPosition(new Vector2f(height * 1.15f, height * 1.44f));
        }
        if (developedBy != null) {
            developedBy.setSize(height * 0.5f, height * 0.1f);
            developedBy.setPosition(new Vector2f(-height * 1.1f, -height * 0.45f));
        }
    }

    /**
     * The sequence the user must type, in order; cheatKeyIndex counts how many keys have matched
     * so far.
     */
    private int[] cheatKeys = new int[] {
        Keyboard.KEY_C, Keyboard.KEY_H, Keyboard.KEY_E, Keyboard.KEY_A, Keyboard.KEY_T
    };
    private int cheatKeyIndex = 0;

    @Override
    public void updateGeometricState(float tpf, boolean initiator) {
        super.updateGeometricState(tpf, initiator);
        if (!cheatEnabled) {
            return;
        }
        // Only the first pressed key is checked against the cheat sequence each frame
        for (int i=0; i<Keyboard.getKeyCount(); i++)
        {
            if (Keyboard.isKeyDown(i)) {
                // A key still held from the previous match equals cheatKeys[cheatKeyIndex-1], so
                // holding a key neither advances the count twice nor resets it. For example, after
                // C the index is 1; while C stays down the index stays at 1, and pressing H moves
                // it to 2.
                if (i == cheatKeys[cheatKeyIndex])
                {
                    cheatKeyIndex++;
                    // When the last key matches, the global unlock flag is set and the index
                    // returns to 0, so the sequence can be typed again.
                    if (cheatKeyIndex == cheatKeys.length) {
                        ProgressData.cheatAllUnlocked = true;
                        cheatKeyIndex = 0;
                        System.out.println("cheat");
                        // Gives visual feedback: each base widget on the panel grows to 1.3 times
                        // its current scale, then a queued step returns it to its earlier scale.
                        // Any scaling already queued is cleared first.
                        for (IWidget widget : getLayers()) {
                            if (widget instanceof BaseWidget) {
                                BaseWidget baseWidget = (BaseWidget)widget;
                                baseWidget.getScaler().clearScalingQueue();
                                baseWidget.getScaler().scaleTo(baseWidget.getLocalScale().mult(1.3f), 1.0f, 1.0f);
                                baseWidget.getScaler().addScalingToQueue(baseWidget.getLocalScale().clone(), 0.2f, 0.2f);
                            }
                        }
                    }
                } else if (cheatKeyIndex > 0 && i != cheatKeys[cheatKeyIndex-1]) {
                    cheatKeyIndex = 0;
                }
                break;
            }
        }
    }

    /**
     * An image-only menu button. On click it clears focus and calls Game.shutdownAndOpenURL with a
     * store page address.
     */
    private class AppstoreButton extends MenuButton {
        private Image defaultLayerImage = new Image("AppstoreButton", "appstore", 1);

        public AppstoreButton() {
            super("AppstoreButton");
            // The image replaces the button's default layer, so the fades in updateLook apply to
            // the image.
            defaultLayer = defaultLayerImage;
            addLayer(defaultLayer);
            getScaler().setDamping(scaleDamping);
            defaultLayer.getScaler().setDamping(scaleDamping);
            addListener(new IButtonClickedListener() {
                @Override
                public void onClick(MenuButton button, Vector3f clickPos) {
                    MainMenuPanel.this.getGuiHandler().focusWidget(null);
                    Game.shutdownAndOpenURL("http://itunes.apple.com/app/idAPP_ID?partnerId=PARTNER_ID&siteID=SITE_ID");
                }
            });
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            // Keeps the image layer the same size as the button, since the button's size is set
            // again on each panel resize.
            defaultLayerImage.setSize(width, height);
        }

        /*
         * (non-Javadoc)
         *
         * @see com.ralriren.msm.gui.turbogui.menubutton.MenuButton#updateLook()
         */
        @Override
        protected void updateLook() {
            // Four cases. Pressed darkens and shrinks to the mouse-down scale. Focused returns to
            // full alpha, scales to the hover scale and adds a cycle listener. Otherwise the
            // button returns to its default scale using the cycle damping. When disabled, only a
            // fade to the disabled alpha happens.
            if (isEnabled()) {
                if (isActive()) {
                    defaultLayer.getFader().fadeTo(darker, clickFadeTime);
                    // Each enabled case clears the scaler's listeners first, so only the listener
                    // from the current state stays attached.
                    getScaler().clearListeners();
                    getScaler().setRepeatType(0);
                    getScaler().setDamping(scaleDamping);
                    getScaler().scaleTo(mouseDownScale, clickScaleTime, clickScaleTime);
                } else if (isFocused()) {
                    defaultLayer.getFader().fadeTo(fullAlpha, fadeTime);
                    getScaler().clearListeners();
                    getScaler().setRepeatType(0);
                    getScaler().setDamping(scaleDamping);
                    getScaler().scaleTo(mouseOverScale1, scaleTime, scaleTime);
                    getScaler().add(new AddCycleListener());
                } else {
                    getScaler().clearListeners();
                    defaultLayer.getFader().fadeTo(fullAlpha, fadeTime);
                    getScaler().setRepeatType(0);
                    getScaler().setDamping(scaleCycleDamping);
                    getScaler().scaleTo(defaultScale, scaleCycleTime, scaleCycleMinTime);
                }
            } else {
                defaultLayer.getFader().fadeTo(disabled, fadeTime);
            }
        }
    }

    /**
     * Declared here but set in initGUI; setSize checks it for null before use.
     */
    private Image developedBy;
}
