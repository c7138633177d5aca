/*
 * Modal Swing dialog that gathers report or print settings into a shared ReportOptions object. The
 * constructor builds the window through setupInterface, where a subclass supplies the options
 * panel through getOptionsPanel and the font size combo is then filled from the current options.
 * OK copies every control's value into options and calls the subclass's saveOptions, while Cancel
 * only raises the cancelled flag. Both exits hide the window, notify the one registered close
 * listener and dispose, so callers read isCancelled after the modal setVisible call returns.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Util.Closeable;
import com.Norlarel.Util.DialogCloseListener;
import com.Norlarel.Util.EnumeratedValue;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.HelpUtils;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The ReportOptionsDialog is a dialog that specifies the options used to create a report
 * or printed version.
 */
public abstract class ReportOptionsDialog extends JDialog implements Closeable
{
  /**
   * Set only by doCancel, and so by doClose; it stays false when OK closes the dialog, which lets
   * isCancelled tell the two exits apart.
   */
  private boolean cancelled = false;

  /**
   * Written in place by doOK, so whoever passed this object in sees the new values without any
   * copy being returned.
   */
  protected ReportOptions options;
  /**
   * These controls are not created here; the subclass's options panel must assign each of them,
   * because doOK reads all of them.
   */
  protected JTextField titleText;
  protected JTextArea headerText;
  protected JTextArea footerText;
  protected JCheckBox showDate;
  protected JCheckBox viewAfterCreation;
  protected JCheckBox showTableBorders;
  /**
   * Created as a field so loadFontSizeCombo can fill it once getOptionsPanel has run; a subclass
   * panel can place this same instance.
   */
  protected JComboBox fontSizeCombo = new JComboBox();
  private boolean forPrinting;
  protected int edition = 0;

  /**
   * At most one listener is held; the parameter list is handed back to it unchanged when the
   * dialog closes.
   */
  private DialogCloseListener closeListener = null;
  private ArrayList additionalCloseParameters = null;

  public ReportOptionsDialog(JFrame owner, ReportOptions options, boolean forPrinting, String title)
  {
    this(owner, options, forPrinting, title, 0);
  }

  public ReportOptionsDialog(JFrame owner, ReportOptions options, boolean forPrinting, String title, int edition)
  {
    super(owner, title);
    // Pairs with finalize so the monitor can count live instances of each concrete dialog class.
    ObjectAllocationMonitor.objectAllocated(getClass());
    this.forPrinting = forPrinting;
    this.options = options;
    this.edition = edition;
    // This runs inside the superclass constructor, so a subclass's getOptionsPanel executes before
    // that subclass's own field initializers and constructor body.
    setupInterface();
    // Being modal, setVisible(true) blocks the caller until doOK or doCancel hides the window.
    setModal(true);
    // Centering comes after setupInterface, so pack has already sized the window.
    GUIUtil.center(owner, this);
    setResizable(false);
  }

  public void finalize() throws Throwable
  {
    super.finalize();
    ObjectAllocationMonitor.objectDeallocated(getClass());
  }

  /**
   * Replaces any listener registered earlier.
   */
  public void addDialogCloseListener(DialogCloseListener closeListener, ArrayList additionalCloseParameters)
  {
    // Note: this code only works for one listener
    this.closeListener = closeListener;
    this.additionalCloseParameters = additionalCloseParameters;
  }

  /**
   * Clears the stored listener whichever one is passed in.
   */
  public void removeDialogCloseListener(DialogCloseListener closeListener)
  {
    // Note: this code only works for one listener
    this.closeListener = null;
  }

  protected void setupInterface()
  {
    JPanel contents = new JPanel();
    contents.setLayout(new GridBagLayout());
    GridBagConstraints fillconstraints = new GridBagConstraints();
    fillconstraints.fill = GridBagConstraints.BOTH;
    fillconstraints.gridwidth = 1;
    // Fill BOTH with weightx 1 lets the options panel take any spare width.
    fillconstraints.weightx = 1;

    JPanel optionsPanel = getOptionsPanel();
    GUIUtil.addToGridBag(contents, optionsPanel, 0, 0, fillconstraints);

    // Selects the entry that matches options.fontSize.
    loadFontSizeCombo();

    // The same constraints object is reused, so the button panel fills only vertically and sits at
    // the top rather than stretching sideways.
    fillconstraints.fill = GridBagConstraints.VERTICAL;
    fillconstraints.anchor = GridBagConstraints.NORTH;
    GUIUtil.addToGridBag(contents, getButtonPanel(), 1, 0, fillconstraints);

    getContentPane().add(contents);
    // Sizes the dialog to its contents; setResizable(false) in the constructor then keeps that
    // size.
    pack();
  }

  protected abstract JPanel getOptionsPanel();

  private JPanel getButtonPanel()
  {
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridBagLayout());
    GridBagConstraints buttonConstraints = new GridBagConstraints();
    buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
    JButton okButton = new JButton("OK");
    ActionListener okAction = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        doOK();
      }
    };
    okButton.addActionListener(okAction);
    GUIUtil.addToGridBag(buttonPanel, okButton, 0, 0, buttonConstraints);
    JButton cancelButton = new JButton("Cancel");
    ActionListener cancelAction = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        doCancel();
      }
    };
    cancelButton.addActionListener(cancelAction);
    GUIUtil.addToGridBag(buttonPanel, cancelButton, 0, 1, buttonConstraints);
    // The Help button and the help key on the content pane share one help id and are added only
    // when help is enabled; otherwise the panel has just OK and Cancel.
    if (HelpUtils.isHelpEnabled())
    {
      JButton helpButton = new JButton("Help");
      HelpUtils.getHelpBroker().enableHelpOnButton(helpButton, "html_report_options", HelpUtils.getHelpSet());
      GUIUtil.addToGridBag(buttonPanel, helpButton, 0, 2, buttonConstraints);
      HelpUtils.getHelpBroker().enableHelpKey(getContentPane(), "html_report_options", HelpUtils.getHelpSet());
    }
    return buttonPanel;
  }

  public boolean isCancelled()
  {
    return cancelled;
  }

  public void doOK()
  {
    try
    {
      // Update the options
      options.showTableBorders = showTableBorders.isSelected();
      options.showDate = showDate.isSelected();
      options.titleText = titleText.getText();
      options.headerText = headerText.getText();
      options.footerText = footerText.getText();
      options.viewAfterCreation = viewAfterCreation.isSelected();
      // The cast holds because loadFontSizeCombo adds only EnumeratedValue items; for example,
      // choosing "large" stores fontSize 4.
      EnumeratedValue curValue = (EnumeratedValue) fontSizeCombo.getSelectedItem();
      options.fontSize = curValue.getValue();
      saveOptions();
    }
    catch (Exception e)
    {
      // A failure here, from a control the subclass never assigned or from saveOptions, is shown
      // in an error dialog, yet the dialog still closes and cancelled stays false.
      ErrorDialog.showException("OptionsDialog:doOk", e);
    }
    // Hide first, then notify, then dispose, so the listener receives the dialog before it is
    // disposed.
    setVisible(false);
    if (closeListener != null)
      closeListener.dialogClosed(this, additionalCloseParameters);
    dispose();
  }

  protected abstract void saveOptions();

  public void doCancel()
  {
    // Cancel leaves options untouched.
    cancelled = true;
    setVisible(false);
    if (closeListener != null)
      closeListener.dialogClosed(this, additionalCloseParameters);
    dispose();
  }

  public void doClose()
  {
    // Closing the window counts as Cancel.
    doCancel();
  }

  public boolean isOkCancelDialog()
  {
    return(true);
  }

  /**
   * The six sizes hold values 1 to 6 at indexes 0 to 5, so the index is fontSize minus 1; fontSize
   * 5 selects "x-large" at index 4, and any value outside 1 to 6, including 0, selects index 2,
   * "medium" with value 3.
   */
  protected void loadFontSizeCombo()
  {
    fontSizeCombo.addItem(new EnumeratedValue("xx-small", 1));
    fontSizeCombo.addItem(new EnumeratedValue("x-small", 2));
    fontSizeCombo.addItem(new EnumeratedValue("medium", 3));
    fontSizeCombo.addItem(new EnumeratedValue("large", 4));
    fontSizeCombo.addItem(new EnumeratedValue("x-large", 5));
    fontSizeCombo.addItem(new EnumeratedValue("xx-large", 6));
    if (options.fontSize >= 1 && options.fontSize <= 6)
      fontSizeCombo.setSelectedIndex(options.fontSize-1);
    else
      fontSizeCombo.setSelectedIndex(2);
  }
}
