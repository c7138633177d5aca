/*
 * Provides an abstract base dialog: subclasses supply the content component, the help name,
 * updateObjects and optional validation and warning checks, and setupInterface builds the window
 * from them. OK runs validateControls, then getWarnings, then doOK, which commits through
 * updateObjects. Cancel and the close box go through doCancel. Both paths hide the dialog, notify
 * the one registered DialogCloseListener with its extra parameters and dispose, so isCancelled
 * afterwards tells which path ran.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Util.DialogCloseListener;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.HelpUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Base dialog showing a content component next to OK/Cancel or Close buttons
 *
 * @see         java.awt.event.ActionEvent
 */
public abstract class GenericDialog extends JDialog
{
	/**
	 * Only doCancel, and so doClose and the window's close box, sets this to true; doOK clears it.
	 */
	private boolean cancelled=false;
	/**
	 * STYLE_OK_CANCEL gives OK and Cancel buttons. Any other value gives a single Close button,
	 * which still runs the OK path of validation and updateObjects.
	 */
	public static final int STYLE_OK_CANCEL = 0;
	public static final int STYLE_CLOSE = 1;
	private int buttonStyle = STYLE_OK_CANCEL;
  /**
   * Kept so setupInterface can center the dialog on its owner.
   */
  protected Component owner;
  /**
   * Set only when getButtonPanel runs; cancelButton stays null unless the style is
   * STYLE_OK_CANCEL.
   */
  protected JButton okButton;
  protected JButton cancelButton;
 
  /**
   * Only one listener is held, so adding another replaces the previous listener and its
   * parameters.
   */
  private DialogCloseListener closeListener = null;
  private ArrayList additionalCloseParameters = null;
  
	/**
	 * When modal is false, setModal is not called and the JDialog default modality stays. The
	 * window adapter added here turns the close box into Cancel.
	 */
	public GenericDialog(JFrame owner, String title, int buttonStyle, boolean modal)
	{
		super(owner, title);
		
		this.owner = owner;
		this.buttonStyle = buttonStyle;
		addWindowListener(new WindowCloseAdapter(this));
		
		if(modal)
		{
			setModal(true);
		}

	}
	public GenericDialog(JFrame owner, String title, int buttonStyle)
	{
		this(owner, title, buttonStyle, true);
		
	}
	public GenericDialog(JDialog owner, String title, int buttonStyle, boolean modal)
	{
		super(owner, title);
		
		this.owner = owner;
		this.buttonStyle = buttonStyle;
		addWindowListener(new WindowCloseAdapter(this));
		
		if(modal)
		{
			setModal(true);
		}
	}
	public GenericDialog(JDialog owner, String title, int buttonStyle)
	{
		this(owner, title, buttonStyle, true);
	}

	/**
	 * Dropping the listener means a later close notifies no one.
	 */
	public void unload()
	{
		closeListener = null;
		additionalCloseParameters = null;
	}
	
  public void addDialogCloseListener(DialogCloseListener closeListener, ArrayList additionalCloseParameters)
  {
  	this.closeListener = closeListener;
  	this.additionalCloseParameters = additionalCloseParameters;
  }
  /**
   * Clears the single listener slot; the extra parameters stay set.
   */
  public void removeDialogCloseListener(DialogCloseListener closeListener)
  {
  	this.closeListener = null;
  }
	protected void setupInterface()
	{
		try
		{
			JPanel contents = new JPanel();
			
			contents.setLayout(new GridBagLayout());
			GridBagConstraints fillconstraints = new GridBagConstraints();
			fillconstraints.fill = GridBagConstraints.BOTH;
			
			// The content cell gets full weight on both axes, so it takes the space when the
			// dialog resizes.
			fillconstraints.gridwidth = 1;
			fillconstraints.weightx = 1;
			fillconstraints.weighty = 1;
			
			GUIUtil.addToGridBag(contents, getContentComponent(), 0, 0, fillconstraints);

			// With weightx .1 against 1, the button column gets about a tenth of the extra width
			// and sits at the top of its cell.
			fillconstraints.weightx = .1;
			fillconstraints.anchor = GridBagConstraints.NORTH;

			GUIUtil.addToGridBag(contents, getButtonPanel(), 1, 0, fillconstraints);
			
			getContentPane().add(contents);
	
			// Packing first gives the dialog its size before it is centered.
			pack();
			GUIUtil.center(owner, this);
		}
		catch(Exception e)
		{
			ErrorDialog.showException("GenericDialog:setupInterface", e);
		}
	}
	public boolean isCancelled()
	{
		return cancelled;
	}
	protected abstract JComponent getContentComponent();
	protected JPanel getButtonPanel()
	{
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		
		int curButtonRow = 0;
		
		buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
		if(buttonStyle == STYLE_OK_CANCEL)
		{
			okButton = new JButton("OK");
		}
		else
		{
			okButton = new JButton("Close");
		}

		
		ActionListener okAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				StringBuffer errors = new StringBuffer();
				
				// validateControls appends messages to errors; returning false shows them and
				// leaves the dialog open.
				if(validateControls(errors))
				{
					StringBuffer warnings = new StringBuffer();
					// getWarnings returns false when it has warnings. Any answer but Yes returns
					// early, so doOK does not run and the dialog stays open.
					if(getWarnings(warnings) == false)
					{
						int ret = JOptionPane.showConfirmDialog(GenericDialog.this, warnings.toString() + "Do you wish to continue?", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						if(ret != JOptionPane.YES_OPTION)
							return;
					}
					doOK();
				}
				else
				{
					ErrorUtils.showMessage(errors.toString());
				}
			}
		};
		
		okButton.addActionListener(okAction);
		GUIUtil.addToGridBag(buttonPanel, okButton, 0, curButtonRow++, buttonConstraints);
		if(buttonStyle == STYLE_OK_CANCEL)
		{
			cancelButton = new JButton("Cancel");

			ActionListener cancelAction = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					doCancel();
				}
			};
			
			cancelButton.addActionListener(cancelAction);
			GUIUtil.addToGridBag(buttonPanel, cancelButton, 0, curButtonRow++, buttonConstraints);	
		}
		
		// The Help button appears only when help is enabled and the subclass names a topic. The
		// help key is also bound on the content pane.
		if(HelpUtils.isHelpEnabled() && getHelpName() != null)
		{
			JButton helpButton = new JButton("Help");
			HelpUtils.getHelpBroker().enableHelpOnButton(helpButton, getHelpName(), HelpUtils.getHelpSet());
			GUIUtil.addToGridBag(buttonPanel, helpButton, 0, curButtonRow++, buttonConstraints);
			HelpUtils.getHelpBroker().enableHelpKey(getContentPane(), getHelpName(), HelpUtils.getHelpSet());
		}
		
		GUIUtil.addLabelToGridBag(buttonPanel, "", 0, curButtonRow++, GUIUtil.getResizeBothConstraints());
		return buttonPanel;
	}
	protected abstract String getHelpName();
	
	/**
	 * Returns the same flag as isCancelled.
	 */
	public boolean getCancelled()
	{
		return cancelled;
	}
	protected boolean validateControls(StringBuffer errors)
	{
		return true;
	}
	protected abstract void updateObjects();
	
	protected boolean getWarnings(StringBuffer warnings)
	{
		return true;
	}
	public boolean isOkCancelDialog()
	{
		return buttonStyle == STYLE_OK_CANCEL;
	}
	/**
	 * The flag is set before the listener runs, so the listener reads true. dispose comes last,
	 * after the listener has seen the hidden dialog.
	 */
	public void doCancel()
	{
		cancelled = true;
		setVisible(false);
		if(closeListener != null)
		{
			closeListener.dialogClosed(this, additionalCloseParameters);
		}

		dispose();
	}
	public void doOK()
	{
		// updateObjects runs before the dialog hides and before the listener is told, so the
		// listener sees the committed values.
		updateObjects();
		
		cancelled = false;
		setVisible(false);
		if(closeListener != null)
		{
			closeListener.dialogClosed(this, additionalCloseParameters);
		}

		dispose();
	}
	public void doClose()
	{
		doCancel();
	}

	/**
	 * The window's close box counts as Cancel. A dialog that sets its own close operation, as the
	 * options dialog does with its save prompt, handles the close itself.
	 */
	private static class WindowCloseAdapter extends WindowAdapter
	{
		private final GenericDialog dialog;

		private WindowCloseAdapter(GenericDialog dialog)
		{
			this.dialog = dialog;
		}

		public void windowClosing(WindowEvent e)
		{
			// HIDE_ON_CLOSE is the JDialog default, so only dialogs that keep it are cancelled
			// here.
			if(dialog.getDefaultCloseOperation() == HIDE_ON_CLOSE)
			{
				dialog.doCancel();
			}
		}
	}
}
