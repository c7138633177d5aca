/*
 * Attaches to a JTextArea and, when a mouse press or release is the platform's popup trigger,
 * builds a new context menu and shows it at the click point. The menu has four actions: select
 * all, copy, paste and clear all. Each action keeps a reference to this listener and reaches the
 * text area through its textArea field when it runs. Copy and paste go through the system
 * clipboard, and paste reports problems through ErrorUtils.showMessage instead of throwing.
 */
package com.Norlarel.Util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class TextAreaMouseListener implements MouseListener {

    /**
     * Text area that every menu action reads and edits. It is set once in the constructor and not
     * checked for null, so a null area only fails when an action runs.
     */
    JTextArea textArea;
    
    public TextAreaMouseListener(JTextArea textArea) {
        super();

        // Reported with this class; finalize makes the matching objectDeallocated call.
        ObjectAllocationMonitor.objectAllocated(this.getClass());
        
        this.textArea = textArea;
    }
    
    public void finalize() {
        ObjectAllocationMonitor.objectDeallocated(this.getClass());
    }
    
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Platforms differ on whether the popup trigger comes on press or on release, so both handlers
     * check isPopupTrigger and mouseClicked does nothing.
     */
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            doContextMenu(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            doContextMenu(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    private void doContextMenu(MouseEvent e) {
        JPopupMenu differenceContextMenu = getContextMenu();
        // Coordinates are relative to the component that received the event, so the menu opens
        // where the click happened.
        differenceContextMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Called on every popup, so each menu and its actions are new objects that share this listener
     * and its text area.
     */
    private JPopupMenu getContextMenu() {
        JPopupMenu textContextMenu = new JPopupMenu("Text Context Menu");
        textContextMenu.add(new JMenuItem(new SelectAllAction(this)));
        textContextMenu.add(new JMenuItem(new CopyAction(this)));
        textContextMenu.add(new JMenuItem(new PasteAction(this)));
        textContextMenu.add(new JMenuItem(new ClearAllAction(this)));
        return textContextMenu;
    }

    private static class SelectAllAction extends AbstractAction {
        
        private final TextAreaMouseListener listener;

        SelectAllAction(TextAreaMouseListener listener) {
            this.listener = listener;
            this.putValue(Action.NAME, "Select All");
            this.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
            // The menu shortcut mask makes the shown accelerator the platform's usual modifier
            // plus A.
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }

        public synchronized void actionPerformed(ActionEvent e) {
            this.listener.textArea.setSelectionStart(0);
            // Selecting from 0 to the document length covers all text; on an empty document both
            // ends are 0 and nothing is selected.
            this.listener.textArea.setSelectionEnd(this.listener.textArea.getDocument().getLength());
        }
    }

    private static class CopyAction extends AbstractAction {
        
        private final TextAreaMouseListener listener;

        CopyAction(TextAreaMouseListener listener) {
            this.listener = listener;
            this.putValue(Action.NAME, "Copy");
            this.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }

        public synchronized void actionPerformed(ActionEvent e) {
            Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            String text = this.listener.textArea.getSelectedText();
            // getSelectedText returns null when nothing is selected, so copying with no selection
            // leaves the clipboard untouched.
            if (text == null) {
                return;
            }
            StringSelection selectedText = new StringSelection(text);
            // The StringSelection is passed as its own ClipboardOwner.
            systemClipboard.setContents(selectedText, selectedText);
        }
    }

    private static class PasteAction extends AbstractAction {
        
        private final TextAreaMouseListener listener;

        PasteAction(TextAreaMouseListener listener) {
            this.listener = listener;
            this.putValue(Action.NAME, "Paste");
            this.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }

        public synchronized void actionPerformed(ActionEvent e) {
            Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable selection = systemClipboard.getContents(null);
            if (selection != null) {
                Object transferData = null;
                try {
                    // Asks for the contents as a String; if that throws, transferData stays null
                    // and the else branch below also runs.
                    transferData = selection.getTransferData(DataFlavor.stringFlavor);
                } catch (Exception ex) {
                    ErrorUtils.showMessage("Data on the clipboard could not be read.");
                }
                if (transferData != null && transferData instanceof String) {
                    // replaceRange replaces the selected text, or inserts at the caret when start
                    // equals end because nothing is selected.
                    this.listener.textArea.replaceRange((String) transferData, this.listener.textArea.getSelectionStart(), this.listener.textArea.getSelectionEnd());
                } else {
                    ErrorUtils.showMessage("The data on the clipboard was not text.");
                }
            } else {
                ErrorUtils.showMessage("There is no data on the clipboard to paste.");
            }
        }
    }

    private static class ClearAllAction extends AbstractAction {
        
        private final TextAreaMouseListener listener;

        ClearAllAction(TextAreaMouseListener listener) {
            this.listener = listener;
            this.putValue(Action.NAME, "Clear All");
            // Only a mnemonic is set here; no accelerator is shown for this item.
            this.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_L));
        }

        public synchronized void actionPerformed(ActionEvent e) {
            this.listener.textArea.setText("");
        }
    }
}
