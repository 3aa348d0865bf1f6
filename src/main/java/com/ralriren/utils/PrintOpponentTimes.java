/*
 * Prints the recorded finishing time of the AI opponent for every track listed in the arcade
 * division descriptor. main loads the descriptor and creates a DummyDisplaySystem, then calls
 * printReplayAITime for each division and track index with one shared ReplayAILoader. Each output
 * line is the time formatted by TimeFunctions, then the quoted track name.
 */
package com.ralriren.utils;

import com.jme.system.DisplaySystem;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.loaders.DivisionDescriptorLoader;
import com.ralriren.msm.loaders.ReplayAILoader;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.replay.ReplayAI;
import com.ralriren.msm.utils.TimeFunctions;

import java.io.IOException;
import java.net.URL;

public class PrintOpponentTimes {
    
    public static void main(String[] args) {
        DivisionDescriptorLoader ddl = new DivisionDescriptorLoader();
        
        DivisionDescriptor dd = null;
        try {
            // The descriptor is kept here because it supplies the division count, the track counts
            // and the track names used below.
            dd = ddl.load(ResourceManager.findUrl("arcade_divisions", new String[] { "game" }, new String[] { "txt" }), null);
        } catch (IOException e1) {
            e1.printStackTrace();
            throw new IllegalStateException("Cannot load the arcade divisions");
        }
        
        DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()));

        ReplayAILoader loader = new ReplayAILoader();
        for(int i=0; i < dd.getNumberOfDivisions(); i++) {
            for(int j=0; j < dd.getNumberOfTracks(i); j++) {
                // Tracks are visited in descriptor order, division by division.
                printReplayAITime(dd.getTrack(i, j), loader);
            }
        }
    }

    private static void printReplayAITime(String track, ReplayAILoader loader) {
        URL replayURL = PrintOpponentTimes.class.getClassLoader().
            getResource("tracks/replays/" + track + ".msmai");

        // A track with no tracks/replays/<name>.msmai resource is skipped without output, so there
        // may be fewer lines than tracks.
        if (replayURL == null) {
            return;
        }

        // Load the replay AI
        ReplayAI ai = null;
        try {
            ai = loader.load(replayURL, null);
        } catch (IOException e) {
            // A replay that fails to load is skipped like a missing one, after its error.
            e.printStackTrace();
            return;
        }
        // The time printed is when the opponent replay passed the finish line.
        float time = ai.getOpponentReplay().getBikeResult().getPassedFinishlineAtTime();
        // print rather than println keeps the time and the quoted name on one line.
        System.out.print(TimeFunctions.getMinSecHundredths(time));
        System.out.println(" \"" + track + "\"");
    }

}
