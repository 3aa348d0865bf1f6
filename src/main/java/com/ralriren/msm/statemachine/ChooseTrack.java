/*
 * Drives the screen where the player picks a division and track between races, and turns that pick
 * into a prepared race before the countdown starts. Accomplished and Unlocked events are collected
 * into four index lists. onEnter hands these lists to the GUI panels to build buttons and run a
 * chain of delayed effects, and onLeave clears them. A chosen track goes one of three ways: to the
 * career countdown, to a demo game-over screen, or to a time-attack info panel. Two shared
 * TransitionWork objects remember the chosen track and build race properties for GameState when
 * the state machine runs the transition.
 */
package com.ralriren.msm.statemachine;

import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.RaceData;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.game.RaceResults;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;
import com.ralriren.msm.states.menus.special.ChooseDivisionPanel;
import com.ralriren.msm.states.menus.special.ChooseTrackPanel;
import com.ralriren.statemachine.StateMachine;
import com.ralriren.statemachine.TransitionWork;
import com.ralriren.utils.Utils;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * State for track choosing.
 */
public class ChooseTrack extends AbstractState {

    /**
     * Race engine that prepareRace and its time-attack variants configure, and whose RaceResults
     * tell onEnter which track was raced last.
     */
    private GameState gameState;
    /**
     * GUI state that owns the division, track and time-attack info panels; it is activated on
     * entry and deactivated before every exit shown here.
     */
    private BetweenRacesGUIState guiState;
    /**
     * Settings read for the current profile, the simulation-mode flag and the demo values, and
     * written for the upsell counter.
     */
    private GameSettings settings;

    /**
     * Division and track indices reported by Accomplished and Unlocked events. handleEvent fills
     * them, onEnter passes them to the panel builders and the effect chain, and onLeave empties
     * them. Duplicates are kept as they arrive.
     */
    private ArrayList<Integer> divisionsToAccomplish;
    private ArrayList<Integer> divisionsToUnlock;
    private ArrayList<Integer> tracksToAccomplish;
    private ArrayList<Integer> tracksToUnlock;

    /**
     * Currently chosen division index for arcade mode
     */
    private int chosenArcadeDivisionIndex = 0;
    /**
     * Currently chosen division index for simulation mode
     */
    private int chosenSimulationDivisionIndex = 0;

    /**
     * Profile whose progress the two chosen indices were read from; getChosenDivisionIndex
     * compares it by identity to notice a profile switch and reload both indices.
     */
    private Profile chosenDivisionTakenFrom = null;

    /**
     * Construct state with all needed references.
     *
     * @param gameState Game state
     * @param guiState  GUI state
     * @param settings  Game settings
     */
    public ChooseTrack(GameState gameState, BetweenRacesGUIState guiState, GameSettings settings) {
        setName("ChooseTrack");

        this.gameState = gameState;
        this.guiState = guiState;
        this.settings = settings;

        divisionsToAccomplish = new ArrayList<Integer>();
        divisionsToUnlock = new ArrayList<Integer>();
        tracksToAccomplish = new ArrayList<Integer>();
        tracksToUnlock = new ArrayList<Integer>();
    }

    protected void registerEvents(StateMachine machine) {
        machine.registerForEvent("ButtonPressed", this);
        machine.registerForEvent("EscapePressed", this);

        machine.getEventManager().registerListener("Accomplished", this);
        machine.getEventManager().registerListener("Unlocked", this);

        // All three Countdown transitions share one work object, so whatever setTrack last stored
        // is the track that gets prepared.
        getStateMachine().addTransition(getName(), "Countdown", fromChooseTrackToCountdown);
        // Retry from the results and restart from the in-game menu race the last prepared track
        // again, without this state's effects.
        getStateMachine().addTransition("Results", "Countdown", fromChooseTrackToCountdown);
        getStateMachine().addTransition("IngameMenu", "Countdown", fromChooseTrackToCountdown);

        // Both time-attack entries share one work object too, so the view flag and replay set by
        // the attack and view buttons carry over.
        getStateMachine().addTransition(getName(), "TimeAttackCountdown", fromChooseTrackToTimeAttackCountdown);
        getStateMachine().addTransition("IngameMenu", "TimeAttackCountdown", fromChooseTrackToTimeAttackCountdown);

        // Seeds the chosen divisions from the profile's saved progress. The simulation index is
        // read only when simulation mode is enabled and otherwise stays 0.
        chosenDivisionTakenFrom = Profile.getCurrentProfile(settings);
        chosenArcadeDivisionIndex = chosenDivisionTakenFrom.getData(Difficulty.Arcade)
                .getProgressData().getCurrentDivision().getIndex();
        if (Boolean.parseBoolean(settings.get("simulationModeAvailable", "false"))) {
            chosenSimulationDivisionIndex = chosenDivisionTakenFrom.getData(Difficulty.Simulation)
                    .getProgressData().getCurrentDivision().getIndex();
        }

        // Called with the field's current value (Career at construction) so the track panel has a
        // chosen-track listener before the first entry.
        setChooseTrackMode(chooseTrackMode);
        // Picking a division stores it for the current difficulty and rebuilds only the track
        // buttons. Null lists are passed, so no accomplish or unlock markers are shown in that
        // rebuild.
        guiState.getChooseDivisionPanel().setChosenDivisionListener(
                new ChooseDivisionPanel.IChosenDivisionListener() {
                    public void chosenDivision(int divisionIndex) {
                        setChosenDivisionIndex(divisionIndex);
                        Profile profile = Profile.getCurrentProfile(settings);
                        guiState.getChooseTrackPanel().buildTrackButtons(divisionIndex, getDivisionDescriptor(),
                                profile, null, null, getChooseTrackMode());
                    }
                });
    }

    public void onEnter(String from) {

        // The mode must be set before the early return below, so that returning from time-attack
        // results keeps the time-attack track listener.
        if("TimeAttackMenu".equals(from) || "TimeAttackResults".equals(from)) {
            setChooseTrackMode(ChooseTrackMode.TimeAttack);
        } else {
            setChooseTrackMode(ChooseTrackMode.Career);
        }

        // Coming back from time-attack results goes straight to the info panel. Buttons are not
        // rebuilt, no effects run, and the GUI state is not activated here.
        if( "TimeAttackResults".equals(from) ) {
            getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
                    {"menu"}, {"TimeAttackInfo"} });
            return;
        }

        RaceResults results = gameState.getRaceResults();
        // Points the shared countdown work at the track of the last race. This lets a later Retry
        // or Restart prepare that same track after passing through this screen.
        if (results != null) {
            fromChooseTrackToCountdown.setTrack(results.getDivisionIndex(), results.getTrackIndex());
        }
        Profile profile = Profile.getCurrentProfile(settings);

        // Both builds read the same chosen index and descriptor, so the track and division panels
        // stay in step. The collected lists decide which buttons get highlighted or unlocked.
        guiState.getChooseTrackPanel().buildTrackButtons(getChosenDivisionIndex(), getDivisionDescriptor(), profile,
                tracksToAccomplish, tracksToUnlock, getChooseTrackMode());
        guiState.getChooseDivisionPanel().buildDivisionButtons(getChosenDivisionIndex(), getDivisionDescriptor(), profile,
                divisionsToAccomplish, divisionsToUnlock);
        getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
                {"menu"}, {"ChooseTrack"} });

        getStateMachine().getEventManager().fireEvent(
                new Event("ActivateState", new String[][]{
                        {"stateName"}, {"BetweenRacesGUIState"}}));

        /**
         * run track effects -> division effects and division click (if divisions were unlocked) -> unpause gui
         */
        final IControllerListener unPauseGUIWhenDone = new IControllerListener() {
            // Final step of every chain: the GUI is paused while effects play and only accepts
            // input again here.
            public void controllerTaskFinished(AbstractSpatialController controller) {
                guiState.getGui().setPaused(false);
            }
        };
        final IControllerListener returnWhenDivisionEffectsDone = new IControllerListener() {
        	public void controllerTaskFinished(AbstractSpatialController controller) {
        		// Only the last division unlocked in this visit gets the delayed click. The list is
        		// empty when the visit was left (onLeave) before the effects were done: no click.
        		final MenuButton button = divisionsToUnlock.isEmpty() ? null : guiState.getChooseDivisionPanel().getDivisionButton(
        				divisionsToUnlock.get(divisionsToUnlock.size() - 1));
        		if (button != null) {
        			getStateMachine().getTaskManager().add(new Runnable() {
						public void run() {
							button.onLeftMouseClicked(new Vector3f());
						}
					}, 0.5f);
        		}
        		// Unpauses even when there is no button to click, so the GUI is never left paused.
        		unPauseGUIWhenDone.controllerTaskFinished(null);
        	}
        };
        final IControllerListener switchToDivisionsWhenTrackEffectsDone = new IControllerListener() {
            // Runs after the track effects end: switch to the division menu, then start its
            // effects after a 0.8 delay.
            public void controllerTaskFinished(AbstractSpatialController controller) {
                getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
                        {"menu"}, {"ChooseDivision"} });

                getStateMachine().getTaskManager().add(new Runnable() {
                    public void run() {
                        guiState.getChooseDivisionPanel().startEffects(returnWhenDivisionEffectsDone);
                    }
                }, 0.8f);
            }
        };

        // With at least one unlocked division the chain runs track effects, then division effects,
        // then the click. Otherwise track effects lead straight to the unpause. Both start after a
        // 0.8 delay through the task manager.
        if (divisionsToUnlock.size() > 0) {
            getStateMachine().getTaskManager().add(new Runnable() {
                public void run() {
                    guiState.getGui().setPaused(true);
                    guiState.getChooseTrackPanel().startEffects(switchToDivisionsWhenTrackEffectsDone);
                }
            }, 0.8f);
        } else {
            getStateMachine().getTaskManager().add(new Runnable() {
                public void run() {
                    guiState.getGui().setPaused(true);
                    guiState.getChooseTrackPanel().startEffects(unPauseGUIWhenDone);
                }
            }, 0.8f);
        }
    }

    /**
     * Clearing here stops events from earlier visits being replayed as effects on the next entry.
     * It also empties divisionsToUnlock for a division-effects callback that finishes after
     * leaving, so that callback makes no click.
     */
    public void onLeave() {
        tracksToAccomplish.clear();
        tracksToUnlock.clear();
        divisionsToAccomplish.clear();
        divisionsToUnlock.clear();
    }

    /**
     * Handle escape, button pressed, accomplished and unlocked events.
     * <p/>
     * {@inheritDoc}
     */
    public void handleEvent(ReceivedEvent event) {
        // Escape and the back button behave the same: the GUI state is deactivated first, then the
        // machine moves to Menu.
        if (event.is("EscapePressed")) {
            getStateMachine().getEventManager().fireEvent(
                    new Event("DeactivateState", new String[][]{
                            {"stateName"}, {"BetweenRacesGUIState"}}));
            getStateMachine().transitionToState("Menu");
        } else if (event.is("Accomplished")) {
            // Only "division" and "track" element types are recorded; any other type is ignored. A
            // non-numeric index makes Integer.parseInt throw.
            if (event.getArgumentValue("elementType").equals("division")) {
                divisionsToAccomplish.add(Integer.parseInt(event.getArgumentValue("index")));
            } else if (event.getArgumentValue("elementType").equals("track")) {
                tracksToAccomplish.add(Integer.parseInt(event.getArgumentValue("index")));
            }
        } else if (event.is("Unlocked")) {
            if (event.getArgumentValue("elementType").equals("division")) {
                divisionsToUnlock.add(Integer.parseInt(event.getArgumentValue("index")));
            } else if (event.getArgumentValue("elementType").equals("track")) {
                tracksToUnlock.add(Integer.parseInt(event.getArgumentValue("index")));
            }
        } else if (event.is("ButtonPressed") && event.argumentIs("name", "backToMainMenuButton")) {
            getStateMachine().getEventManager().fireEvent(
                    new Event("DeactivateState", new String[][]{
                            {"stateName"}, {"BetweenRacesGUIState"}}));
            getStateMachine().transitionToState("Menu");
        } else if (event.is("ButtonPressed") && event.argumentIs("name", "attackButton")) {
            // Attack and view share the same transition work. Only the view flag differs, and the
            // replay comes from the info panel's current selection, which may be null.
            fromChooseTrackToTimeAttackCountdown.setViewOnly(false);
            fromChooseTrackToTimeAttackCountdown.setChosenReplayToAttack(guiState.getTimeAttackInfoPanel().getChosenReplayRaceData());
            getStateMachine().getEventManager().fireEvent(
                    new Event("DeactivateState", new String[][]{
                            {"stateName"}, {"BetweenRacesGUIState"}}));
            getStateMachine().transitionToState("TimeAttackCountdown");
        } else if (event.is("ButtonPressed") && event.argumentIs("name", "viewButton")) {
            fromChooseTrackToTimeAttackCountdown.setViewOnly(true);
            fromChooseTrackToTimeAttackCountdown.setChosenReplayToAttack(guiState.getTimeAttackInfoPanel().getChosenReplayRaceData());
            getStateMachine().getEventManager().fireEvent(
                    new Event("DeactivateState", new String[][]{
                            {"stateName"}, {"BetweenRacesGUIState"}}));
            getStateMachine().transitionToState("TimeAttackCountdown");
        } else if (event.is("ButtonPressed") && event.argumentIs("name", "backToChooseTrackButton")) {
            // Leaves the time-attack info panel and shows the track list again without leaving
            // this state.
            getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
                    {"menu"}, {"ChooseTrack"}});
        }
    }

    /**
     * Prepares a new race on the given track.
     *
     * @param divisionIndex index of division
     * @param trackIndex    index of track
     * @throws java.io.IOException
     */
    private void prepareRace(int divisionIndex, int trackIndex) throws IOException {
        // Properties are built from two parallel rows: names first, values second, paired by
        // position, so both rows must keep the same length and order.
        Properties props = null;
        DivisionDescriptor descr = getDivisionDescriptor();
        String trackName = descr.getTrack(divisionIndex, trackIndex);

        // A track is a challenge only when its "challenge" property parses as true; a missing
        // property counts as false.
        boolean challengeTrack = Boolean.parseBoolean(descr.getTrackProperty(divisionIndex, trackIndex, "challenge", "false"));

        if (!challengeTrack) {
            // Normal race: two bikes, a human on slot 0 against a computer on slot 1, with the
            // camera on bike 0. The control mode is the current profile's difficulty name.
            String[][] nameAndValueArray = {
                    {"environment", "track", "numberOfLaps", "numberOfBikes", "bike0", "bike1",
                            "cameraFollowBikeNumber", "startsequence", "finishline", "controlMode", "specialAbility"},
                    {descr.getEnvironment(divisionIndex, null), trackName, descr.getLaps(divisionIndex, trackIndex) + "", "2",
                            "human", "computer", "0", "true", "true", Profile.getCurrentProfile(
                            getStateMachine().getSettings()).getDifficulty().getName(),
                            descr.getTrackProperty(divisionIndex, trackIndex, "special", null)}
            };
            props = Utils.getProperties(nameAndValueArray);
        }
        else {
            // Challenge race: the same settings but with one human bike and no opponent, so the
            // bike1 name is left out of both rows.
            String[][] nameAndValueArray = {
                    {"environment", "track", "numberOfLaps", "numberOfBikes", "bike0", "cameraFollowBikeNumber",
                            "startsequence", "finishline", "controlMode", "specialAbility"},
                    {descr.getEnvironment(divisionIndex, null), trackName, descr.getLaps(divisionIndex, trackIndex) + "", "1",
                            "human", "0", "true", "true", Profile.getCurrentProfile(
                            getStateMachine().getSettings()).getDifficulty().getName(),
                            descr.getTrackProperty(divisionIndex, trackIndex, "special", null)}
            };
            props = Utils.getProperties(nameAndValueArray);
        }
        // The indices are written back to RaceResults so that onEnter can later re-target the
        // countdown work at this track.
        gameState.prepareNewRace(props, descr, divisionIndex, trackIndex);
        gameState.getRaceResults().setDivisionIndex(divisionIndex);
        gameState.getRaceResults().setTrackIndex(trackIndex);
    }

    /**
     * Time attack: the human races against bike 1 driven by "replay", and the timeAttack flag is
     * set. The replay is loaded only when one was chosen; otherwise null goes to the race.
     */
    private void prepareTimeAttackRace(int divisionIndex, int trackIndex, RaceData replayToAttack) throws IOException {
        Properties props = null;
        DivisionDescriptor descr = getDivisionDescriptor();
        String trackName = descr.getTrack(divisionIndex, trackIndex);

        String[][] nameAndValueArray = {
                {"environment", "track", "numberOfLaps", "numberOfBikes", "bike0", "bike1",
                        "cameraFollowBikeNumber", "startsequence", "finishline", "controlMode", "specialAbility", "timeAttack"},
                { descr.getEnvironment(divisionIndex, null), trackName, descr.getLaps(divisionIndex, trackIndex) + "", "2",
                        "human", "replay", "0", "true", "true", Profile.getCurrentProfile(
                        getStateMachine().getSettings()).getDifficulty().getName(),
                        descr.getTrackProperty(divisionIndex, trackIndex, "special", null), "true"}
        };
        props = Utils.getProperties(nameAndValueArray);

        gameState.prepareNewRace(
                props,
                descr, divisionIndex, trackIndex,
                replayToAttack != null ? replayToAttack.loadReplay() : null
        );
        gameState.getRaceResults().setDivisionIndex(divisionIndex);
        gameState.getRaceResults().setTrackIndex(trackIndex);
    }

    /**
     * Viewing a replay: a single bike driven by "replay", with no human racer. It uses the same
     * timeAttack flag and replay loading as the attack race.
     */
    private void prepareViewRace(int divisionIndex, int trackIndex, RaceData replayToAttack) throws IOException {
        Properties props = null;
        DivisionDescriptor descr = getDivisionDescriptor();
        String trackName = descr.getTrack(divisionIndex, trackIndex);

        String[][] nameAndValueArray = {
                {"environment", "track", "numberOfLaps", "numberOfBikes", "bike0",
                        "cameraFollowBikeNumber", "startsequence", "finishline", "controlMode", "specialAbility", "timeAttack"},
                {descr.getEnvironment(divisionIndex, null), trackName, descr.getLaps(divisionIndex, trackIndex) + "", "1",
                        "replay", "0", "true", "true", Profile.getCurrentProfile(
                        getStateMachine().getSettings()).getDifficulty().getName(),
                        descr.getTrackProperty(divisionIndex, trackIndex, "special", null), "true"}
        };
        props = Utils.getProperties(nameAndValueArray);

        gameState.prepareNewRace(
                props,
                descr, divisionIndex, trackIndex,
                replayToAttack != null ? replayToAttack.loadReplay() : null
        );
        gameState.getRaceResults().setDivisionIndex(divisionIndex);
        gameState.getRaceResults().setTrackIndex(trackIndex);
    }

    /**
     * Shared by this state's own pick, Retry from Results and Restart from IngameMenu; see
     * registerEvents.
     */
    private TransitionWorkWithTrack fromChooseTrackToCountdown = new TransitionWorkWithTrack();

    /**
     * Transition work that carries the chosen division and track until the transition runs. before
     * and after do nothing; all the work happens in during.
     */
    private class TransitionWorkWithTrack implements TransitionWork {
        protected int divisionIndex;
        protected int trackIndex;
        protected RaceData chosenReplayToAttack = null;

        public void setTrack(int divisionIndex, int trackIndex) {
            this.divisionIndex = divisionIndex;
            this.trackIndex = trackIndex;
        }

        public void before() {
        }

        /**
         * Empties the menu without a transition animation and hides the between-races GUI, then
         * prepares the race. An IOException while loading comes back out unchecked as
         * MsmStateMachineException.
         */
        public boolean during(float interpolation) {
            getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
                    {"menu", "noTransition"}, {"Empty", "true"} });
            getStateMachine().getEventManager().fireEvent(
                    new Event("DeactivateState", new String[][]{
                            {"stateName"}, {"BetweenRacesGUIState"}}));
            try {
                prepareRace(divisionIndex, trackIndex);
                return true;
            } catch (IOException e) {
                throw new MsmStateMachineException(e);
            }
        }

        public void after() {
        }

        public RaceData getChosenReplayToAttack() {
            return chosenReplayToAttack;
        }

        public void setChosenReplayToAttack(RaceData chosenReplayToAttack) {
            this.chosenReplayToAttack = chosenReplayToAttack;
        }
    }

    /**
     * Used for both time-attack entries; the attack and view buttons set its view flag and replay
     * before each transition.
     */
    private TransitionWorkTimeAttackWithTrack fromChooseTrackToTimeAttackCountdown = new TransitionWorkTimeAttackWithTrack();

    /**
     * Parameters
     *    chosenReplayToAttack -- if `null`, no replay is loaded for the race
     */
    private class TransitionWorkTimeAttackWithTrack extends TransitionWorkWithTrack {

        /**
         * False prepares a race against the replay; true prepares a view of the replay alone. The
         * flag stays set until a button changes it.
         */
        private boolean viewOnly = false;

        public void before() {
        }

        public boolean during(float interpolation) {
            getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
                    {"menu", "noTransition"}, {"Empty", "true"} });
            getStateMachine().getEventManager().fireEvent(
                    new Event("DeactivateState", new String[][]{
                            {"stateName"}, {"BetweenRacesGUIState"}}));
            try {
            	if (!isViewOnly()) {
					prepareTimeAttackRace(divisionIndex, trackIndex, getChosenReplayToAttack());
            	} else {
            		prepareViewRace(divisionIndex, trackIndex, getChosenReplayToAttack());
            	}
                return true;
            } catch (IOException e) {
                throw new MsmStateMachineException(e);
            }
        }

        public void after() { }

        public void setViewOnly(boolean viewOnly) { this.viewOnly = viewOnly; }
        public boolean isViewOnly() { return viewOnly; }
    }

    /**
     * Holds only the most recently loaded descriptor; getDivisionDescriptor loads it again through
     * ResourceManager on every call.
     */
    private DivisionDescriptor divisionDescriptor;

    private DivisionDescriptor getDivisionDescriptor() {
        try {
            // Arcade profiles use the arcade descriptor; every other difficulty uses the
            // simulation one. A load failure comes back out as MsmStateMachineException.
            if (Profile.getCurrentProfile(getStateMachine().getSettings()).getDifficulty() == Difficulty.Arcade) {
                divisionDescriptor = (DivisionDescriptor)
                        ResourceManager.getInstance().load("divisiondescriptor", "arcade_divisions", null);
            } else {
                divisionDescriptor = (DivisionDescriptor)
                        ResourceManager.getInstance().load("divisiondescriptor", "simulation_divisions", null);
            }
        } catch (IOException e) {
            throw new MsmStateMachineException(e);
        }
        return divisionDescriptor;
    }

    /**
     * Returns the index stored for the current profile's difficulty, after reloading both indices
     * from saved progress if the profile object has changed since they were last read.
     */
    public int getChosenDivisionIndex() {
        int ret = 0;
        Profile currentProfile = Profile.getCurrentProfile(settings);

        /**
         * handle switching mid-game between profiles, i.e. when profile is switched, reacquire current division data
         */
        if (currentProfile != chosenDivisionTakenFrom) {
            chosenDivisionTakenFrom = currentProfile;
            chosenArcadeDivisionIndex
                    = chosenDivisionTakenFrom.getData(Difficulty.Arcade).getProgressData().getCurrentDivision().getIndex();
            if (Boolean.parseBoolean(settings.get("simulationModeAvailable", "false"))) {
                chosenSimulationDivisionIndex
                        = chosenDivisionTakenFrom.getData(Difficulty.Simulation).getProgressData().getCurrentDivision().getIndex();
            }
        }

        if (currentProfile.getDifficulty() == Difficulty.Arcade) {
            ret = chosenArcadeDivisionIndex;
        } else {
            ret = chosenSimulationDivisionIndex;
        }
        return ret;
    }

    /**
     * The index is stored for whichever difficulty the current profile uses.
     */
    public void setChosenDivisionIndex(int divisionIndex) {
        // Any difficulty other than Arcade stores into the simulation slot, which matches how
        // getChosenDivisionIndex reads it back.
        if (Profile.getCurrentProfile(settings).getDifficulty() == Difficulty.Arcade) {
            this.chosenArcadeDivisionIndex = divisionIndex;
        } else {
            this.chosenSimulationDivisionIndex = divisionIndex;
        }
    }

    /**
     * Selects which chosen-track listener setChooseTrackMode puts on the track panel.
     */
    public enum ChooseTrackMode {
        Career,
        TimeAttack
    }

    private ChooseTrackMode chooseTrackMode = ChooseTrackMode.Career;

    public ChooseTrackMode getChooseTrackMode() {
        return chooseTrackMode;
    }

    public void setChooseTrackMode(ChooseTrackMode chooseTrackMode) {
        this.chooseTrackMode = chooseTrackMode;

        // Each call replaces the track panel's listener, so only the latest mode's behaviour
        // applies to track clicks.
        if (chooseTrackMode == ChooseTrackMode.Career) {
            guiState.getChooseTrackPanel().setChosenTrackListener(
                    new ChooseTrackPanel.IChosenTrackListener() {
                        public void chosenTrack(int divisionIndex, int trackIndex) {
                            boolean gameOver = false;
                            // A missing "version" setting counts as the demo, so the demo gate
                            // applies unless the version is set to something else.
                            if ("Demo".equals(settings.get("version", "Demo"))) {
                                int variant = Integer.parseInt(settings.get("demoVariant", "0"));
                                int divisionEnd1 = getDemoDivisionEnd(variant);
                                boolean demoOver = isDemoOver(variant, divisionIndex, trackIndex);

                                // Picking a track outside the demo ends the game and sets the
                                // upsell counter to 4.
                                if (demoOver) {
                                    gameOver = true;
                                    settings.set("timesUntilUpsell2", "4");
                                } else {
                                    // Inside the demo each pick counts the upsell counter down
                                    // from a default of 15. For example, with divisionEnd1 1,
                                    // counter 3 becomes 2 and then 1; the next pick finds 1 <= 1,
                                    // ends the game and resets the counter to 4.
                                    int times = Integer.parseInt(gameState.getSettings()
                                            .get("timesUntilUpsell2", "15"));
                                    if (times <= divisionEnd1) {
                                        gameOver = true;
                                        times = 4;
                                    } else {
                                        gameOver = false;
                                        times--;
                                    }
                                    settings.set("timesUntilUpsell2", "" + times);
                                }
                            }

                            // Only a pick that passes the demo checks stores the track and starts
                            // the countdown; a game over leaves the shared work's track unchanged.
                            if (gameOver) {
                                getStateMachine().transitionToState("GameOver");
                            } else {
                                fromChooseTrackToCountdown.setTrack(divisionIndex, trackIndex);
                                getStateMachine().transitionToState("Countdown");
                            }
                        }
                    });
        } else if (chooseTrackMode == ChooseTrackMode.TimeAttack) {
            guiState.getChooseTrackPanel().setChosenTrackListener(
                    new ChooseTrackPanel.IChosenTrackListener() {
                        public void chosenTrack(int divisionIndex, int trackIndex) {
                            // Time-attack picks only show the info panel; the race starts later
                            // from the attack or view button.
                            gotoTimeAttackInfo(divisionIndex, trackIndex);
                        }
                    });
        }
    }

    /** The demo's gate: whether the demo of the variant keeps the track from being raced. */
    static boolean isDemoOver(int variant, int divisionIndex, int trackIndex) {
        int divisionEnd = 10;
        int divisionEnd1 = getDemoDivisionEnd(variant);
        // Default variant: divisionEnd1 is 1, so a track is open only when its index is below 10
        // and the division is 0. For example, (0, 3) is not over, while (1, 0) and (0, 10) are
        // over.
        boolean demoOver = (trackIndex < divisionEnd && divisionIndex <= divisionEnd1 - 1);
        demoOver = !demoOver;
        // Variant 15 replaces the default result entirely. Divisions 0 and
        // 1 are open, but in division 1 (and, by the >= test, also
        // division 0) trackIndex 6 and above ends the demo. Any division
        // above 1 is always over.
        if (variant == 15) {
            divisionEnd = 6;
            // Example for variant 15: (1, 5) gives 5 >= 6 false and 1 > 1 false, so not over; (1,
            // 6) is over, and so is (2, 0).
            demoOver = (trackIndex >= divisionEnd && divisionIndex >= divisionEnd1 - 1) || (divisionIndex > divisionEnd1 - 1);
        }
        return demoOver;
    }

    /** The demo's divisions: 1, or 2 for variant 15, which is also the picks counter's threshold. */
    private static int getDemoDivisionEnd(int variant) {
        return variant == 15 ? 2 : 1;
    }

    private void gotoTimeAttackInfo(int divisionIndex, int trackIndex) {
        // The work object and the info panel both get the same track, so attack or view races the
        // track shown on the panel.
        fromChooseTrackToTimeAttackCountdown.setTrack(divisionIndex, trackIndex);
        guiState.getTimeAttackInfoPanel().setTrack(divisionIndex, trackIndex);
        // The info panel is shown with noTransition set to false, so the switch is animated,
        // unlike the empty menu used before a race.
        getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
                {"menu", "noTransition"}, {"TimeAttackInfo", "false"}
        });
    }

}
