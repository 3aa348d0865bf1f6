/*
 * Builds the menu panels shown between races and exposes the results, division, track, message and
 * time-attack panels to other code. initGUI creates every panel at the same size and adds four
 * upsell panels only in the "Demo" version. It ends with a blank "Empty" panel, which is the one
 * named as the menu to switch to when ready. resizeGui re-sizes all panels from the new screen
 * height, using the same factors.
 */
package com.ralriren.msm.states.menus.special;

import com.jme.input.InputHandler;
import com.jme.math.Vector2f;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.BaseMenuPanel;
import com.ralriren.msm.states.menus.BaseMenuState;
import com.ralriren.msm.states.menus.TimeAttackInfoPanel;

public class BetweenRacesGUIState extends BaseMenuState
{
    private GameState gameState;
    private float widthFactor;
    private float heightFactor;
    private RaceResultsPanel raceResultsPanel;
    private ChooseDivisionPanel chooseDivisionPanel;
    private ChooseTrackPanel chooseTrackPanel;
    private TimeAttackInfoPanel timeAttackInfoPanel;
    private MessagePanel messagePanel;
    private ProfileStatsPanel statsPanel;
    private Upsell1Panel upsell1Panel;
    private Upsell2Panel upsell2Panel;
    private BaseMenuPanel upsellQuitPanel;
    private UpsellQuitPanel2 upsellQuitPanel2;

    public BetweenRacesGUIState(String name, GameSettings settings, GameState gameState)
    {
        super(name, settings, null);
        this.gameState = gameState;
        // Fields without initializers keep values assigned during the superclass constructor, so
        // these panels receive the game state only if they already exist at this point. Outside
        // the "Demo" version they are never created and stay null.
        if(upsellQuitPanel2!=null)
        {
            upsellQuitPanel2.setGameState(gameState);
        }
        if(upsell2Panel!=null)
        {
            upsell2Panel.setGameState(gameState);
        }
    }
    
    public BetweenRacesGUIState(String name, GameSettings settings, InputHandler inputHandler, GameState gameState)
    {
        super(name, settings, null, inputHandler);
        this.gameState = gameState;
        if(upsellQuitPanel2!=null)
        {
            upsellQuitPanel2.setGameState(gameState);
        }
        if(upsell2Panel!=null)
        {
            upsell2Panel.setGameState(gameState);
        }
    }
    
    @Override
    protected void initGUI()
    {
        widthFactor = 1f;
        heightFactor = 0.9f;
        setMenuToSwitchToWhenReady("Empty");
        DisplaySystem display = DisplaySystem.getDisplaySystem();
        // Both sides scale with the display height, so panels keep the same shape on any screen: a
        // 1080-pixel-high display gives 1080 by 972.
        float width = display.getHeight()*widthFactor;
        float height = display.getHeight()*heightFactor;
        addMenu(raceResultsPanel = new RaceResultsPanel(width, height, getGui(), getSettings()));
        addMenu(timeAttackInfoPanel = new TimeAttackInfoPanel(width, height, getGui(), getSettings()));
        addMenu(chooseDivisionPanel = new ChooseDivisionPanel(width, height, getGui(), getSettings()));
        addMenu(chooseTrackPanel = new ChooseTrackPanel(width, height, getGui(), getSettings()));
        addMenu(messagePanel = new MessagePanel(width, height, getGui(), getSettings()));
        addMenu(statsPanel = new ProfileStatsPanel(width, height, getGui(), getSettings()));
        // A missing "version" setting counts as "Demo", so the upsell panels are added in that
        // case too.
        if(settings.get("version", "Demo").equals("Demo"))
        {
            addMenu(upsell1Panel = new Upsell1Panel(width, height, getGui(), getSettings()));
            addMenu(upsell2Panel = new Upsell2Panel(width, height, getGui(), getSettings()));
            addMenu(upsellQuitPanel = new UpsellQuitPanel(width, height, getGui(), getSettings()));
            addMenu(upsellQuitPanel2 = new UpsellQuitPanel2(width, height, getGui(), getSettings()));
        }
        // An anonymous subclass that gives a blank panel named "Empty", matching the name passed
        // to setMenuToSwitchToWhenReady above.
        addMenu(new BaseMenuPanel("Empty", width, height, getGui(), getSettings()){});
    }
    
    @Override
    protected void resizeGui(Vector2f newSize)
    {
        super.resizeGui(newSize);
        for (int i=0; i<menus.size(); i++)
        {
            // Uses the new height for both sides, as initGUI does, so a resize to 1920 by 1080
            // gives every panel 1080 by 972.
            menus.get(i).setSize(newSize.y*widthFactor, newSize.y*heightFactor);
        }
    }

    public RaceResultsPanel getRaceResultsPanel()
    {
        return raceResultsPanel;
    }

    public ChooseDivisionPanel getChooseDivisionPanel()
    {
        return chooseDivisionPanel;
    }

    public ChooseTrackPanel getChooseTrackPanel()
    {
        return chooseTrackPanel;
    }
    
    public MessagePanel getMessagePanel()
    {
        return messagePanel;
    }

    public TimeAttackInfoPanel getTimeAttackInfoPanel()
    {
        return timeAttackInfoPanel;
    }
}
