/*
 * Converts saved track files into a compact binary form. main loads the division descriptor and
 * creates a DummyDisplaySystem, then walks one folder of .msmtrack files. Each file becomes a URL
 * for the three-argument convertTrack, which reads a Track1D with jME's BinaryImporter and writes
 * its height and feature maps to an .itrack file. The other convertTrack overloads and
 * convertTrackFromEditorFolder only choose a different source and end in the same writer.
 */
package com.ralriren.utils;

import com.jme.system.DisplaySystem;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.binary.BinaryImporter;
import com.ralriren.msm.loaders.DivisionDescriptorLoader;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.track.Track1D;
import com.ralriren.terrain.ImageHeightMap;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ConvertTrackToIPhone {
    
    public static void main(String[] args) {
        DivisionDescriptorLoader ddl = new DivisionDescriptorLoader();
        
        try {
            // The loaded descriptor is not kept; the call only runs the loader before any track is
            // read. An IOException is printed and conversion still goes ahead.
            ddl.load(ResourceManager.findUrl("arcade_divisions", new String[] { "game" }, new String[] { "txt" }), null);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        
        // Created before any track is imported; the instance itself is not stored.
        DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()));

        convertAllTracksInFolder("tourney test");
    }

    private static void convertAllTracksInFolder(String folderName) {
        File dir = new File("C:\\Documents and Settings\\devuser\\Mina dokument\\Mad Skills Motocross\\" + folderName + "\\");
        assert dir.isDirectory();

        // Keeps only names ending in .msmtrack; the test is case-sensitive, so .MSMTRACK files are
        // not converted.
        String[] filenames = dir.list(new FilenameFilter(){
            public boolean accept(File dir, String name) {
                if (name.endsWith(".msmtrack")) return true;
                return false;
            }
        });
        if (filenames == null) {
            throw new IllegalArgumentException("Cannot list the folder " + dir);
        }

        for(String trackFilename: filenames) {
            File trackFile = new File(dir, trackFilename);
            URL trackURL;
            try {
                trackURL = trackFile.toURI().toURL();

                // The extension is stripped to form the output name, so level1.msmtrack becomes
                // level1.itrack in the same folder; replace removes every occurrence of the text,
                // not just the suffix.
                convertTrack(trackFilename.replace(".msmtrack", ""), trackURL, dir);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    private static void convertTrackFromEditorFolder(String trackName) {
        File dir = new File("C:\\Documents and Settings\\devuser\\Mina dokument\\Mad Skills Motocross\\tracks\\");
        File trackFile = new File(dir, trackName + ".msmtrack");

        URL trackURL;
        try {
            trackURL = trackFile.toURI().toURL();

            // The two-argument overload passes a null folder, so the output goes to the drive root
            // instead of next to the source file.
            convertTrack(trackName, trackURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private static void convertTrack(String trackName) {
        System.out.println("Converting \"" + trackName + "\"");
        // Resolves tracks/<name>.msmtrack relative to the class loader's roots.
        convertTrack(trackName, ConvertTrackToIPhone.class.getClassLoader().getResource("tracks/" + trackName + ".msmtrack"));
    }

    private static void convertTrack(String trackName, URL url) {
        convertTrack(trackName, url, null);
    }

    /**
     * Output layout: one int with the track length xsize, then xsize height-map ints, then xsize
     * feature-map ints, all big-endian as DataOutputStream writes them. For xsize 1000 the file is
     * 4 + 8*1000 = 8004 bytes. A null file puts the output at the C: drive root.
     */
    private static void convertTrack(String trackName, URL url, File file) {
        JMEImporter im = BinaryImporter.getInstance();

        Track1D track = null;
        try {
            track = (Track1D) im.load(url);
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        ImageHeightMap hm = track.getOriginalHeightMap();
        ImageHeightMap fm = track.getOriginalFeatureMap();

        // The height map's x size sets the count for both maps, so the feature map must hold at
        // least that many values.
        int xsize = hm.getXsize();
        System.out.println("length: " + xsize);

        File trackFile;
        if (file == null) {
            trackFile = new File("C:\\" + trackName + ".itrack");
        } else {
            trackFile = new File(file, trackName + ".itrack");
        }

        try {
            // createNewFile does nothing if the file exists; the FileOutputStream then truncates
            // it, so a rerun overwrites earlier output.
            trackFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(trackFile);
            DataOutputStream dos = new DataOutputStream(fos);
            dos.writeInt(xsize);
            for(int i=0; i<xsize; i++) {
                dos.writeInt(hm.getHeightMap()[i]);
            }
            for(int i=0; i<xsize; i++) {
                dos.writeInt(fm.getHeightMap()[i]);
            }
            // Closing the underlying stream is enough because DataOutputStream hands each writeInt
            // straight to it without a buffer of its own.
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
