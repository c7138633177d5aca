/*
 * Shows a ProgressModel as a bar, a one-line status label and a cancel button, and keeps them in
 * step with the model. The panel registers itself as the model's change listener, so each model
 * change re-reads the indeterminate flag, the status text and whether cancelling is allowed. The
 * button only sets the model's cancelled flag. After unload the panel is detached: updates and
 * button clicks then do nothing.
 */
package com.Norlarel.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A progress bar over a ProgressModel with its status text and a button that cancels the model.
 */
public class CancellableProgressBar extends JPanel implements ChangeListener, ActionListener {

   private ProgressModel model;
   private JProgressBar progressBar;
   private JLabel statusLabel;
   private JButton cancelButton;

   public CancellableProgressBar(ProgressModel model, Icon cancelIcon) {

      super(new BorderLayout(4, 2));
      this.model = model;

      // JProgressBar takes the model directly, so ProgressModel is a BoundedRangeModel and the bar
      // tracks the value and range itself; updateFromModel handles only what the bar cannot read.
      progressBar = new JProgressBar(model);
      // A single space keeps the label's height when there is no status text, so the layout does
      // not jump.
      statusLabel = new JLabel(" ");
      cancelButton = new JButton(cancelIcon);
      cancelButton.setToolTipText("Cancel");
      cancelButton.addActionListener(this);

      add(progressBar, BorderLayout.CENTER);
      add(cancelButton, BorderLayout.EAST);
      add(statusLabel, BorderLayout.SOUTH);

      model.addChangeListener(this);
      // No change event arrives until the model next changes, so the initial state is copied here.
      updateFromModel();

      ObjectAllocationMonitor.objectAllocated(getClass());

   }

   public void finalize() {

      ObjectAllocationMonitor.objectDeallocated(getClass());

   }

   /** stops listening to the model and drops the references held */
   public void unload() {

      if (model != null) {
         model.removeChangeListener(this);
         // Giving the bar a fresh model detaches the bar's own listener from the progress model as
         // well.
         progressBar.setModel(new javax.swing.DefaultBoundedRangeModel());
         cancelButton.removeActionListener(this);
         model = null;
      }

   }

   public void stateChanged(ChangeEvent e) {

      updateFromModel();

   }

   /** the cancel button */
   public void actionPerformed(ActionEvent e) {

      // Does nothing after unload (model null) or while the task does not allow cancelling.
      if (model != null && model.isCancelable()) {
         model.setCancelled(true);
      }

   }

   private void updateFromModel() {

      if (model == null) {
         return;
      }
      progressBar.setIndeterminate(model.isProgressIndeterminate());
      String statusText = model.getStatusText();
      statusLabel.setText((statusText == null || statusText.length() == 0) ? " " : statusText);
      // The button stays disabled once cancelled, so repeated clicks are not possible.
      cancelButton.setEnabled(model.isCancelable() && !model.isCancelled());

   }

}
