/*
 * Shows a modal, fixed-size dialog with the change-log text and two buttons, and records which
 * button closed it. The constructor builds and packs the whole layout, so a caller can position
 * the dialog straight away. setVisible(true) then blocks until a button hides the dialog, and
 * isPressedDownload afterwards reports the choice. Each button only sets the flag and hides the
 * window, so disposing of the dialog is left to the caller.
 */
package com.ralriren.msm.version;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class ChangeLogDialog extends JDialog {
  private static final long  serialVersionUID = 1L;
  /**
   * Stays false unless the download button is pressed, so a dialog closed any other way reads as
   * the start-game choice.
   */
  private boolean            pressedDownload  = false;

  public ChangeLogDialog(final String programName, final String changeLog) {
    setTitle("There is a new version of " + programName);
    setModal(true);
    setResizable(false);
    setPreferredSize(new Dimension(500, 300));

    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new BorderLayout());
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    setContentPane(contentPanel);

    JPanel pancel = new JPanel();
    pancel.setLayout(new BorderLayout());
    pancel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));

    contentPanel.add(pancel, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));

    JButton playButton = new JButton("Start Game");
    playButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent arg0) {
        pressedDownload = false;
        setVisible(false);
      }
    });

    JButton downloadButton = new JButton("Get newest version");
    downloadButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent arg0) {
        pressedDownload = true;
        setVisible(false);
      }
    });

    buttonPanel.add(playButton);
    buttonPanel.add(downloadButton);

    pancel.add(new JLabel("Update Details"), BorderLayout.PAGE_START);

    // The pane tracks the viewport width only while it is narrower than the viewport. Long lines
    // therefore widen the pane past the viewport and scroll sideways instead of wrapping, while
    // short text still fills the full width.
    JTextPane help = new JTextPane() {
      private static final long serialVersionUID = 1L;

      @Override
      public boolean getScrollableTracksViewportWidth() {
        return getSize().width < getParent().getSize().width;
      }

      @Override
      public void setSize(Dimension d) {
        if (d.width < getParent().getSize().width) {
          d.width = getParent().getSize().width;
        }
        super.setSize(d);
      }
    };
    help.setEditable(false);
    help.setText(changeLog);

    pancel.add(new JScrollPane(help), BorderLayout.CENTER);
    contentPanel.add(buttonPanel, BorderLayout.PAGE_END);

    // pack sizes the dialog from the 500 by 300 preferred size set above. VersionChecker.center
    // relies on that size to place the window.
    pack();

    // Let the help text field stay at the top
    help.setCaretPosition(0);

    // display download button as default button
    downloadButton.requestFocusInWindow();
  }

  public boolean isPressedDownload() {
    return pressedDownload;
  }
}
