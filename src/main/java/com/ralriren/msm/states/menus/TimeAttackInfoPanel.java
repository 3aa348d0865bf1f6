/*
 * Builds and refreshes the time-attack detail screen for one track. It shows the track name, the
 * profile's stored best time and a list of the profile's races on that track that still have a
 * replay file. It has Back, Attack and View buttons, plus a make-AI button in the "InternalTest"
 * version only. The owner calls setTrack, and setNewRecord after a record, before the panel is
 * activated. onActivate then reads the current profile's race data for that division and track,
 * fills the labels and the list, and enables Attack and View only when the list has a race. Clicks
 * go out as "ButtonPressed" events carrying the button name, and the selected race is read back
 * through getChosenReplayRaceData.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector3f;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.jme.util.export.binary.BinaryExporter;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gui.turbogui.label.AlternatingLabel;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.panel.ScrollableLabelList;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.RaceData;
import com.ralriren.msm.replay.ReplayAI;
import com.ralriren.msm.replay.ReplayParticipant;
import com.ralriren.msm.statemachine.MsmStateMachineException;
import com.ralriren.msm.states.MsmGameStateException;
import com.ralriren.msm.track.Track1D;
import com.ralriren.msm.utils.TimeFunctions;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TimeAttackInfoPanel extends BaseMenuPanel
{
    private GameSettings settings;
    /**
     * Division and track indices stored by setTrack. They are read on every activation and by the
     * make-AI button, so setTrack must run before either.
     */
    private int divisionIndex;
    private int trackIndex;
    private Label trackNameLabel;
    private AlternatingLabel bestTimeLabel;
    /**
     * Filled lazily by getDivisionDescriptor and then kept for the life of the panel.
     */
    private DivisionDescriptor divisionDescriptor;
    
    private boolean adminReplayAI = true;
    
    private MenuButton viewButton;
    
    public TimeAttackInfoPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
    {
        super("TimeAttackInfo", width, height, guiHandler, settings);
        this.settings = settings;
        
        // Starts true and is and-ed with the version check, so it stays true only when the
        // "version" setting is exactly "InternalTest". A missing setting counts as "Demo".
        adminReplayAI &= "InternalTest".equals(settings.get("version", "Demo"));

        VariableRowLayout layout = new VariableRowLayout(width, height);
        // One row value for each of the four child layouts added in initGUI, in the same order:
        // track name, best-time row, race list, button row.
        layout.setRows(1.3f, 1f, 4f, 0.8f);
        setLayout(layout);

        initGUI(guiHandler);

        // Children are only added inside initGUI, so sizing and laying out must come after it.
        getLayout().setSize(getWidth(), getHeight());
        getLayout().doLayout();
    }

    private void initGUI(GuiHandler guiHandler)
    {        
        BaseLayout trackNameLayout = new BaseLayout();
        getLayout().add(trackNameLayout);
        trackNameLabel = new Label("trackNameLabel", "", 1.0f, 1.0f, "menufont", null);
        trackNameLayout.add(trackNameLabel);
        addWidget(trackNameLabel);
        
        RowLayout bestRowLayout = new RowLayout();
        getLayout().add(bestRowLayout);
        bestRowLayout.setPadding(0.07f, 0f);
        BaseLayout bestTextLayout = new BaseLayout();
        bestRowLayout.add(bestTextLayout);
        BaseLayout bestTimeLayout = new BaseLayout();
        bestRowLayout.add(bestTimeLayout);
        Label bestTextLabel = new Label("bestTextLabel", "Personal best:", 1f, 1f, "menufont", null);
        bestTextLayout.add(bestTextLabel);
        addWidget(bestTextLabel);
        bestTextLabel.setHorisontalAlignment(HorisontalAlignment.RIGHT);
        
        // An AlternatingLabel, because showInfoOnTrack hands it three texts at once when a new
        // record is pending.
        bestTimeLabel = new AlternatingLabel("bestTimeLabel", "", 1f, 1f, "menufontover", null);
        bestTimeLayout.add(bestTimeLabel);
        addWidget(bestTimeLabel);
        
        BaseLayout raceListLayout = new BaseLayout();
        getLayout().add(raceListLayout);
        raceListLayout.setPadding(0.2f, 0.2f);
        // The list is sized as a fraction of the panel. The last argument scales with the screen
        // height: a 1080-pixel-high display gives 1080 * 0.0225 = 24.3.
        raceList = new ScrollableLabelList<RaceData>("RacesList", getWidth()*0.6f, getHeight()*0.42f, getGuiHandler(), "normal_small_black", "corner", "edge", "combobox", 0.3f, DisplaySystem.getDisplaySystem().getHeight()*0.0225f);
        addWidget(raceList);
        raceListLayout.add(raceList);
        
        RowLayout buttonRowLayout = new RowLayout();
        getLayout().add(buttonRowLayout);
        // space between buttons
        buttonRowLayout.setPadding(0.05f, 0f);

        MenuButton backButton = new MenuButton("backToChooseTrackButton", "Back", 1f, 1f);
        buttonRowLayout.add(backButton);
        addWidget(backButton);
        backButton.addListener(new IButtonClickedListener()
        {
            public void onClick(MenuButton button, Vector3f position)
            {
                // The listener only fires a "ButtonPressed" event carrying the button's name. What
                // Back actually does is left to whatever listens for that event.
                getEventManager().fireEvent("ButtonPressed", new String[][] {{"name"}, {button.getName()}});
            }
        });

        attackButton = new MenuButton("attackButton", "Attack", 1f, 1f);
        buttonRowLayout.add(attackButton);
        addWidget(attackButton);
        attackButton.addListener(new IButtonClickedListener()
        {
            public void onClick(MenuButton button, Vector3f position)
            {
                getEventManager().fireEvent("ButtonPressed", new String[][] {{"name"}, {button.getName()}});
            }
        });
        
        viewButton = new MenuButton("viewButton", "View", 1f, 1f);
        buttonRowLayout.add(viewButton);
        addWidget(viewButton);
        viewButton.addListener(new IButtonClickedListener()
        {
            public void onClick(MenuButton button, Vector3f position)
            {
                getEventManager().fireEvent("ButtonPressed", new String[][] {{"name"}, {button.getName()}});
            }
        });
        
        // Repeats the constructor's version check, so this button exists only in the
        // "InternalTest" version.
        if(adminReplayAI&&settings.get("version", "Demo").equals("InternalTest"))
        {
            MenuButton makeAIButton = new MenuButton("makeAI", "make AI", 1f, 1f);
            buttonRowLayout.add(makeAIButton);
            addWidget(makeAIButton);
            makeAIButton.addListener(new IButtonClickedListener()
            {

                @Override
                public void onClick(MenuButton button, Vector3f position)
                {
                    try
                    {
                        // A click with no race selected does nothing.
                        RaceData racer = raceList.getSelected();
                        if(racer==null) return;
                        // The AI is built from the first participant of the selected race's
                        // replay, paired with the track at the panel's current division and track
                        // indices.
                        ReplayParticipant replayParticipant = racer.loadReplay().getParticipants()[0];
                        String trackPath = getDivisionDescriptor().getTrack(divisionIndex, trackIndex);
                        Track1D track = (Track1D) ResourceManager.getInstance().load("track1D", trackPath, null);
                        ReplayAI replayAI = new ReplayAI(track, replayParticipant);
                        File replyFolder = new File(SystemFolder.getReplayFolder("AI"));
                        // The output file is named after the track path plus ".msmai" inside the
                        // "AI" replay folder. Any existing file of that name is deleted before
                        // saving.
                        File replayFile = new File(replyFolder, trackPath+".msmai");
                        if(replayFile.exists())
                        {
                            replayFile.delete();
                        }
                        BinaryExporter.getInstance().save(replayAI, replayFile);
                    }
                    catch (IOException e)
                    {
                        // Load and save failures are rethrown unchecked, wrapped in
                        // MsmGameStateException.
                        throw new MsmGameStateException(e);
                    }
                }
            });
        }
        
        // Double-clicking a race in the list acts as a click on Attack.
        raceList.setSimulateClickWidgetOnDoubleClick(attackButton);
    }
    
    /**
     * Set by setNewRecord and cleared again by the next showInfoOnTrack, so the record texts
     * appear on one activation only.
     */
    private boolean newRecord = false;
    private float shavedTime = 0f;
    private MenuButton attackButton;
    private ScrollableLabelList<RaceData> raceList;
    
    /**
     * Shows nothing for the best time when the profile has no races for this track.
     */
    private void showInfoOnTrack(int divisionIndex, int trackIndex)
    {
        // The name shown is the track string the division descriptor returns for these indices,
        // the same string used as the track path elsewhere.
        String trackName = getDivisionDescriptor().getTrack(divisionIndex, trackIndex);
        trackNameLabel.setText(trackName);
        Profile currentProfile = Profile.getCurrentProfile(settings);
        RaceData bestRacer = null;
        RaceData[] racesData = currentProfile.getData().getRaces(divisionIndex, trackIndex);
        if(racesData!=null)
        {
            // The first element of the profile's race array is shown as the best time; the other
            // races are not compared.
            bestRacer = racesData[0];
            if(!newRecord)
            {
                String bestTime = TimeFunctions.getMinSecHundredths(bestRacer.getPassedFinishlineAtTime());
                bestTimeLabel.setText(bestTime);
            }
            else
            {
                // A pending record gives the label three texts: the best time, "New record", and
                // the shaved time prefixed with a minus sign.
                bestTimeLabel.setText(TimeFunctions.getMinSecHundredths(bestRacer.getPassedFinishlineAtTime()), "New record", "-"+TimeFunctions.getMinSecHundredths(shavedTime));
                // Reset here so that later activations show only the plain best time.
                newRecord = false;
                shavedTime = 0f;
            }
        }
        else
        {
            bestTimeLabel.setText("");
        }
    }
    
    /**
     * Call before the panel is next activated. The shaved time is shown on that one activation
     * only.
     */
    public void setNewRecord(float shavedTime)
    {
        this.newRecord = true;
        this.shavedTime = shavedTime;
    }

    @Override
    public void onActivate()
    {
        super.onActivate();
        // The labels and the list are refreshed first, because the button state below depends on
        // the list's item count.
        showInfoOnTrack(divisionIndex, trackIndex);
        fillRaceList();
        if(raceList.getItemCount()<=0)
        {
            // With no race that has a replay file, Attack and View have nothing to act on.
            attackButton.setEnabled(false);
            viewButton.setEnabled(false);
        }
        else
        {
            attackButton.setEnabled(true);
            viewButton.setEnabled(true);
            // Focus moves to Attack only in the branch where it was just enabled.
            getGuiHandler().focusWidget(attackButton);
        }
    }
    
    private void fillRaceList()
    {
        Profile currentProfile = Profile.getCurrentProfile(getSettings());
        // Reads the same profile data as showInfoOnTrack but keeps only races whose replay file
        // exists. The list can therefore be empty even when the best-time label shows a time.
        RaceData[] racesData = currentProfile.getData().getRaces(divisionIndex, trackIndex);
        RaceData selectedRace = raceList.getSelected();
        raceList.clear();
        if(racesData!=null)
        {
            ArrayList<RaceData> racesWithReplays = new ArrayList<RaceData>();
            for (RaceData raceData : racesData)
            {
                if(raceData.replayFileExists()) racesWithReplays.add(raceData);
            }
            racesData = racesWithReplays.toArray(new RaceData[racesWithReplays.size()]);
            raceList.addItems(racesData);
            // The first kept race is selected, so Attack and View have a target right after
            // activation. A null race array leaves the list cleared and empty.
            if(racesData.length>0) raceList.setSelectedItem(racesData[0]);
        }
    }

    /**
     * Only stores the indices; nothing on screen changes until the next onActivate.
     */
    public void setTrack(int divisionIndex, int trackIndex)
    {
        this.divisionIndex = divisionIndex;
        this.trackIndex = trackIndex;
    }
    
    /**
     * The race the Attack and View actions use: simply the list's current selection.
     */
    public RaceData getChosenReplayRaceData()
    {
        return raceList.getSelected();
    }
    
    /**
     * Loads the arcade or the simulation division list on first use, chosen by the current
     * profile's difficulty. The result is cached, so the difficulty is read only on that first
     * call. An IOException is rethrown wrapped in MsmStateMachineException.
     */
    private DivisionDescriptor getDivisionDescriptor()
    {
        if(divisionDescriptor==null)
        {
            try
            {
                if(Profile.getCurrentProfile(getSettings()).getDifficulty()==Difficulty.Arcade)
                {
                    divisionDescriptor = (DivisionDescriptor) ResourceManager.getInstance().load("divisiondescriptor", "arcade_divisions", null);
                }
                else
                {
                    divisionDescriptor = (DivisionDescriptor) ResourceManager.getInstance().load("divisiondescriptor", "simulation_divisions", null);
                }
            }
            catch (IOException e)
            {
                throw new MsmStateMachineException(e);
            }
        }
        return divisionDescriptor;
    }
}
