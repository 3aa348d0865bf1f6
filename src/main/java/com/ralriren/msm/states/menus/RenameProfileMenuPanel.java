/*
 * Builds the panel for renaming the current profile: a label, a text field limited to a set of
 * allowed characters, and Cancel and Ok buttons. Each activation fills the field with the current
 * profile name and puts the caret at the end. Ok renames the profile, makes the new name current,
 * and fires "PreviousMenu"; Cancel only fires "PreviousMenu".
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.textfield.TextField;
import com.ralriren.msm.profile.Profile;

public class RenameProfileMenuPanel extends BaseMenuPanel {

    protected TextField nameField;
    protected ILayout layout;

    public RenameProfileMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings) {
        super("EnterName", width, height, guiHandler, settings);
        this.layout = new ColumnLayout(new Vector2f(), width, height, 0.024f, 0.25f);
        initGUI();
    }

    private void initGUI() {
        Label label = new Label("EnterNameLabel", "Enter name", 1, 1, "menufont", null);
        addWidget(label);
        // Layout order, top to bottom: label, the row holding the text field, a null spacer, then
        // a nested column whose row holds Cancel and Ok side by side.
        layout.add(label);
        ILayout rowLayout = new RowLayout();
        layout.add(rowLayout);
        nameField = new TextField("NameTextField", "", 370, 70, 16, "menufont", "menufontover");
        // Input is limited to these characters: letters including several accented ones, digits,
        // space and a few punctuation marks.
        nameField.setValidChars("abcdefghijklmnopqrstuvwxyz\u00e5\u00e4\u00f6ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c5\u00c4\u00d60123456789 _-.!()[]{}$");
        addWidget(nameField);
        rowLayout.add(nameField);
        layout.add(null);
        ILayout column2 = new ColumnLayout(new Vector2f(), 1, 1, 0.024f, 0.7f);
        ILayout row2 = new RowLayout(new Vector2f(), 1, 1, 0.1f);
        column2.add(row2);
        layout.add(column2);
        MenuButton cancel = new MenuButton("CancelButton", "Cancel", 1, 1, textSize);
        addWidget(cancel, new Vector2f(), true, true);
        row2.add(cancel);
        cancel.addListener(new IButtonClickedListener() {
            @Override
            public void onClick(MenuButton button, Vector3f clickPos) {
                RenameProfileMenuPanel.this.cancel();
            }
        });
        MenuButton apply = new MenuButton("OkButton", "Ok", 1, 1, textSize);
        addWidget(apply, new Vector2f(), true, true);
        row2.add(apply);
        apply.addListener(new IButtonClickedListener() {
            @Override
            public void onClick(MenuButton button, Vector3f clickPos) {
                RenameProfileMenuPanel.this.apply();
            }
        });
        // Pressing Enter in the field is handed on to the Ok button, so Enter confirms like a
        // click.
        nameField.setEnterPassedOnToWidget(apply);

        layout.doLayout();
    }

    @Override
    public void onActivate() {
        nameField.setText(Profile.getCurrentProfileName(getSettings()));
        getGuiHandler().focusWidget(nameField);
        // The caret goes to the end of the prefilled name, so typing continues after the existing
        // text.
        nameField.setCaretPosition(nameField.getText().length());
    }

    private void cancel() {
        getEventManager().fireEvent("PreviousMenu");
    }

    protected void apply() {
        String newName = nameField.getText();
        // An empty or null name is ignored, and the panel stays open.
        if (newName == null || newName.length() <= 0) {
            return;
        }
        Profile profile = Profile.getCurrentProfile(getSettings());
        // With no current profile nothing is renamed; the field is cleared and the panel stays
        // open.
        if (profile != null) {
            profile.setName(newName);
            // The current-profile setting is pointed at the new name after the rename.
            Profile.setCurrentProfile(getSettings(), newName);
            getEventManager().fireEvent("PreviousMenu");
        } else {
            nameField.setText("");
        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        layout.setSize(width, height);
        layout.doLayout();
    }

}
