/*
 * Rewrites one stored profile's arcade progress. It sets up the loaders and the system folder,
 * resets the profile, and marks every track of the first division unlocked and accomplished. It
 * then reopens the first division and track index 10 and saves.
 */
package com.ralriren.utils;

import com.ralriren.msm.Game;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.utils.SystemFolderGetter;
import com.ralriren.utils.folders.SystemFolder;

public class EditProfile {

    public static void main(String[] args) {
        // Set up before any Profile call in this method.
        Game.initLoaders(ResourceManager.getInstance(), null);

        // Setup system folder
        SystemFolder.setFolderFactory(new SystemFolderGetter("Mad Skills Motocross"));

        Profile profile = Profile.findProfile("KermitDemo");
        // The progress data is fetched before reset and edited after it.
        ProgressData pd = profile.getData(Difficulty.Arcade).getProgressData();
        profile.reset();
        System.out.println(profile);
        ProgressData.Division[] divisions = pd.getDivisions();
        // The bound of 1 limits the edit to division index 0.
        for(int i=0; i<1; i++) {
            ProgressData.Division.Track[] tracks = divisions[i].getTracks();
            for(int j=0; j<tracks.length; j++) {
                ProgressData.Division.Track track = tracks[j];
                track.setUnlocked(true);
                track.setAccomplished(true);
            }
        }
        divisions[0].setUnlocked(true);
        divisions[0].setAccomplished(false);
        // Requires the first division to have at least 11 tracks, or this throws
        // ArrayIndexOutOfBoundsException.
        divisions[0].getTracks()[10].setAccomplished(false);
        System.out.println(profile);
        profile.save();
    }
}
