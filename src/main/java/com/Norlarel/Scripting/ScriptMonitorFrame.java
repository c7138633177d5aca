/*
 * Shows a window that tracks which scripts are running and which action is current, and lets the
 * user request a stop. Callers add a script name with enterScript when a script starts and remove
 * it with exitScript when it ends, so the list reads like a call stack with the innermost script
 * last. setCurrentAction updates the label below the list. The Stop button only sets a flag, which
 * other code can read through getStopScriptRequested; Close hides and disposes the frame.
 */
package com.Norlarel.Scripting;

import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class ScriptMonitorFrame extends JFrame {

    private JList scriptsList;
    private DefaultListModel scriptsListModel;
    private JLabel currentAction;
    /**
     * Set by the Stop button and cleared by no method of this class, so once true it stays true
     * for this frame.
     */
    private boolean stopScriptRequested = false;

    /**
     * Creates the script monitor frame
     */
    public ScriptMonitorFrame() {
        super("Script Monitor");
        setResizable(true);
        // setupInterface creates the list model and the action label that enterScript, exitScript
        // and setCurrentAction use, so it must run before any of them is called.
        setupInterface();
        ObjectAllocationMonitor.objectAllocated(getClass());
    }

    private void setupInterface() {

        setIconImage(ResourceLoader.getInstance().getIcon());

        JPanel contents = new JPanel();
        contents.setLayout(new BorderLayout());

        contents.add(getContentComponent(), BorderLayout.CENTER);
        contents.add(getButtonPanel(), BorderLayout.EAST);

        getContentPane().add(contents);
        pack();
    }

    private Component getContentComponent() {
        JPanel contents = new JPanel(new GridBagLayout());
        int curRow = 0;

        // curRow places the rows in order: 0 title label, 1 script list, 2 action title, 3 action
        // text; the list's 0.9 weight gives it most of the extra height.
        GUIUtil.addLabelToGridBag(contents, "Current Script", 0, curRow++, GUIUtil.getResizeHorizontalConstraints(1));

        scriptsListModel = new DefaultListModel<>();
        scriptsList = new JList<>(scriptsListModel);
        GUIUtil.addToGridBagInScrollPane(contents, scriptsList, 0, curRow++, GUIUtil.getResizeBothConstraints(1, 1, 1.0, 0.9));

        GUIUtil.addLabelToGridBag(contents, "Current Action", 0, curRow++, GUIUtil.getResizeHorizontalConstraints(1));
        // Keeps the returned label so setCurrentAction can change its text later.
        currentAction = GUIUtil.addLabelToGridBag(contents, "", 0, curRow++, GUIUtil.getResizeHorizontalConstraints(1));

        return (contents);
    }

    /**
     * Closes this frame and releases its resources
     *
     */
    public void doOK() {
        // dispose releases the window's native resources after the frame is hidden.
        setVisible(false);
        dispose();
    }

    public void enterScript(String scriptName) {
        scriptsListModel.addElement(scriptName);
    }

    public void exitScript() {
        // Removes the most recently entered name; each call needs an earlier enterScript, since an
        // empty model makes the index -1.
        scriptsListModel.removeElementAt(scriptsListModel.getSize() - 1);
    }

    public void setCurrentAction(String actionName) {
        currentAction.setText(actionName);
    }

    public void stopScript() {
        // this method should be called by the stop script button to stop the current script
        stopScriptRequested = true;
    }

    public boolean getStopScriptRequested() {
        return (stopScriptRequested);
    }

    /**
     * Returns the panel holding the Close and Stop buttons.
     *
     *@return JPanel representing button panel
     */
    protected JPanel getButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        int curButtonRow = 0;

        JButton okButton = new JButton("Close");
        ActionListener okAction = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doOK();
            }
        };
        okButton.addActionListener(okAction);
        GUIUtil.addToGridBag(buttonPanel, okButton, 0, curButtonRow++, GUIUtil.getResizeHorizontalConstraints());

        JButton stopScriptButton = new JButton("Stop");
        ActionListener stopScriptAction = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                stopScript();
            }
        };
        stopScriptButton.addActionListener(stopScriptAction);
        GUIUtil.addToGridBag(buttonPanel, stopScriptButton, 0, curButtonRow++, GUIUtil.getResizeHorizontalConstraints());

        // An empty label with resize-both constraints fills the last row, so extra height goes to
        // it and the buttons stay at the top.
        GUIUtil.addLabelToGridBag(buttonPanel, "", 0, curButtonRow++, GUIUtil.getResizeBothConstraints());

        return (buttonPanel);
    }
}
