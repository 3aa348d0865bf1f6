/*
 * Decides whether to offer a newer build by comparing the build.number in the classpath resource
 * build.txt with one downloaded from the configured host. If the server's number is higher, it
 * downloads a change log and asks the user through a ChangeLogDialog. isDownloadNewVersion drives
 * the sequence getNewVersion, getBuildNumbers, getChangeLog, then the dialog. Each download is
 * polled for up to three seconds. Comparison failures are logged and treated as no update, while a
 * failed change-log download surfaces as an IOException.
 */
package com.ralriren.msm.version;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class VersionChecker {
    private static Logger logger = Logger.getLogger(VersionChecker.class.getCanonicalName());

    private String host;

    private String remoteBuildNrFile;

    private String remoteChangeLogFile;

    public VersionChecker(String host, String remoteBuildNrFile, String remoteChangeLogFile) {
        this.host = host;
        this.remoteBuildNrFile = remoteBuildNrFile;
        this.remoteChangeLogFile = remoteChangeLogFile;
    }

    /**
     * Returns true only when the server build is higher and the user picks the download button. It
     * must not run on the event dispatch thread, because invokeAndWait refuses to be called from
     * that thread.
     */
    public boolean isDownloadNewVersion() throws IOException {
        BuildNumbers buildNumbers = getNewVersion();
        if (buildNumbers == null)
            return false;

        // There is new version
        String changeLog = getChangeLog(remoteChangeLogFile);
        return showChangeLogGetShouldDownload(changeLog);
    }

    // Reading change log file takes max 3 seconds
    protected String getChangeLog(String remoteChangeLogTxt) throws IOException {
        // The URL holds only protocol and host with an empty path. The relative change-log path is
        // resolved against it for the log line and passed separately to Download.
        final URL url = new URL("http", getHost(), "");
        logger.info("About to download " + new URL(url, remoteChangeLogTxt));
        final Download dl = Download.startDownload(url, remoteChangeLogTxt);
        // The deadline starts here, and the loop below checks the state every millisecond until it
        // leaves DOWNLOADING or 3000 ms have passed.
        long t0 = System.currentTimeMillis();
        // state 1: still downloading, state 2: complete
        while (System.currentTimeMillis() - t0 < 3000 && dl.getState() == Download.DOWNLOADING)
            try {
                Thread.sleep(1);
            } catch (InterruptedException ex) {
            }
        if (dl.getState() != Download.COMPLETE) {
            logger.severe("Could not download change log due to " + dl.getLastException());
            throw new IOException(dl.getLastException().getMessage());
        }
        // The bytes are decoded with the platform's default charset.
        return new String(dl.getData());
    }

    /**
     * Returns null, meaning no update, when build.txt is absent, when the local number is equal to
     * or above the server's, or when any step throws. For example, local 41 and server 42 returns
     * both numbers, while 42 and 42 returns null.
     */
    protected BuildNumbers getNewVersion() throws IOException {
        String buildNumberThisS = null;

        try {
            // Get build number from resource build.txt (0 if the property is missing)
            URL buildNumberResource = VersionChecker.class.getClassLoader().getResource("build.txt");
            if (buildNumberResource != null) {
                Properties p = new Properties();
                try (InputStream in = buildNumberResource.openStream()) {
                    p.load(in);
                }
                buildNumberThisS = p.getProperty("build.number", "0");
            }
            logger.info("this build number: " + buildNumberThisS);

            if (buildNumberThisS == null)
                return null;

            // parseInt throws on a non-numeric local value, and a null from getBuildNumbers fails
            // at the comparison below. Both cases land in the catch.
            BuildNumbers buildNumbers = getBuildNumbers(Integer.parseInt(buildNumberThisS), getRemoteFile());
            if (buildNumbers.getBuildNumber() >= buildNumbers.getBuildNumberOnServer())
                return null;
            return buildNumbers;
        } catch (Exception e) {
            logger.severe("Could not compare build numbers due to: " + e);
        }
        return null;
    }

    /**
     * A download that fails or times out, or properties that cannot be read, give null. A
     * malformed URL instead gives a server number of 0, which the caller treats as no update for
     * any non-negative local number.
     */
    protected BuildNumbers getBuildNumbers(int thisBuildNr, String buildnrSite) {
        BuildNumbers buildNumbers = null;
        int onServerBuildNr = 0;

        // Check build number on server
        try {
            URL buildTxtUrl = new URL("http", host, "");
            logger.info("About to download " + new URL(buildTxtUrl, buildnrSite));
            final Download dl = Download.startDownload(buildTxtUrl, buildnrSite);
            long t0 = System.currentTimeMillis();
            // state 1: still downloading, state 2: complete
            while (System.currentTimeMillis() - t0 < 3000 && dl.getState() == Download.DOWNLOADING)
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                }
            if (dl.getState() != Download.COMPLETE) {
                logger.severe("Could not download build number due to " + dl.getLastException());
                return buildNumbers;
            }
            byte[] buildnrS = dl.getData();

            Properties buildS = new Properties();
            try {
                buildS.load(new ByteArrayInputStream(buildnrS));
            } catch (IOException e) {
                logger.severe("Could not download build number due to " + e);
                return buildNumbers;
            }

            // A non-numeric value throws NumberFormatException, which is not caught here and
            // passes up to getNewVersion.
            onServerBuildNr = Integer.parseInt(buildS.getProperty("build.number", "0"));
            logger.info("build number on server: " + onServerBuildNr);
        } catch (MalformedURLException e) {
            logger.severe("Could not download build.txt due to: " + e);
        }

        buildNumbers = new BuildNumbers(thisBuildNr, onServerBuildNr);
        return buildNumbers;
    }
    
    /**
     * Written on the event dispatch thread inside the runnable and read by the calling thread once
     * invokeAndWait has returned, which happens only after run finishes.
     */
    private boolean shouldDownload = false;
    
    private boolean showChangeLogGetShouldDownload(final String changeLog) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    // A null or empty change log skips the dialog, so the method returns whatever
                    // shouldDownload already holds, which is false on a fresh instance.
                    if (changeLog != null && changeLog.length() > 0) {
                        try {
                            // Switches the application-wide look and feel to the system one before
                            // the dialog is built. If that fails, the current look and feel is
                            // kept.
                            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
                            // ignore
                        }
    
                        final ChangeLogDialog dialog = new ChangeLogDialog("Mad Skills Motocross", changeLog);
                        center(dialog);
                        dialog.setVisible(true);
                        shouldDownload = dialog.isPressedDownload();
                        dialog.dispose();
                    }
                }
            });
        } catch (Exception ex) {
            logger.severe("Could not show change dialog due to " + ex);
            shouldDownload = false;
        }
        return shouldDownload;
    }

    public String getRemoteFile() {
        return remoteBuildNrFile;
    }

    public String getHost() {
        return host;
    }

    public class BuildNumbers {
        private int buildNumber;
        private int buildNumberOnServer;

        public BuildNumbers(int buildNumer, int buildNumberOnServer) {
            this.buildNumber = buildNumer;
            this.buildNumberOnServer = buildNumberOnServer;
        }

        public int getBuildNumber() {
            return buildNumber;
        }

        public int getBuildNumberOnServer() {
            return buildNumberOnServer;
        }
    }

    /**
     * Center a frame in the current desktop
     */
    public static void center(Component comp) {
        // Needs a component that already has its size, as after pack. A 500 by 300 dialog on a
        // 1920 by 1080 screen is placed at (710, 390). A component larger than the screen is
        // clamped to the screen size, which gives an offset of 0 on that axis.
        Dimension pref = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension act = comp.getSize();
        if (act.height > pref.height)
            act.height = pref.height;
        if (act.width > pref.width)
            act.width = pref.width;
        comp.setLocation((pref.width - act.width) / 2, (pref.height - act.height) / 2);
    }
}
