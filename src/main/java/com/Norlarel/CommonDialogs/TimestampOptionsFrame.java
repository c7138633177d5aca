/*
 * Provides a settings panel where the user edits a date pattern, sees the current time formatted
 * with it, and picks a time zone from the sorted IDs the JVM reports. Each edit to the pattern
 * reapplies it to one shared SimpleDateFormat and redraws the sample. validateControls tests the
 * pattern the same way, and updateValues then writes the pattern and zone to StringUtils. The
 * Scriptable members expose both controls and four named properties to the scripting actions built
 * in initActions.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.SAChangeFocus;
import com.Norlarel.Scripting.SACheckListRow;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SAEnterText;
import com.Norlarel.Scripting.SASetDropDownList;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TimestampOptionsFrame extends JPanel implements Scriptable {
   private JTextField timeStampFormat;
   private JLabel sampleTime;
   /**
    * Shared by updateSampleData and validateControls; applyPattern is called on it before every
    * use, so no caller relies on an earlier pattern.
    */
   private SimpleDateFormat dateFormatter = new SimpleDateFormat();
   private JComboBox timezone;

   public TimestampOptionsFrame() {
      super(new GridBagLayout());
      ObjectAllocationMonitor.objectAllocated(this.getClass());
      int curRow = 0;

      this.setBorder(BorderFactory.createTitledBorder("Timestamp Options"));

      GUIUtil.addLabelToGridBag(this, "Timestamp Format", 0, curRow,
                                GUIUtil.getResizeHorizontalConstraints(1, .1));
      // The initial text is set before the listener below is attached, so it raises no event.
      this.timeStampFormat = new JTextField(StringUtils.getDateFormat());
      // Each insert, removal or attribute change redraws the sample. The listener uses sampleTime,
      // which is created only in the next rows, so the first redraw is the explicit call at the
      // end of the constructor.
      timeStampFormat.getDocument().addDocumentListener(new DocumentListener() {
         public void changedUpdate(DocumentEvent e) {
            updateSampleData();
         }

         public void insertUpdate(DocumentEvent e) {
            updateSampleData();
         }

         public void removeUpdate(DocumentEvent e) {
            updateSampleData();
         }
      });
      GUIUtil.addToGridBag(this, timeStampFormat, 1, curRow, GUIUtil.getResizeHorizontalConstraints());
      curRow++;

      GUIUtil.addLabelToGridBag(this, "Sample format", 0, curRow,
                                GUIUtil.getResizeHorizontalConstraints(1, .1));
      this.sampleTime = GUIUtil.addLabelToGridBag(this, "", 1, curRow,
                                                  GUIUtil.getResizeHorizontalConstraints());
      curRow++;

      GUIUtil.addLabelToGridBag(this, "Current Time zone", 0, curRow,
                                GUIUtil.getResizeHorizontalConstraints(1, .1));
      String[] availableTimeZones = TimeZone.getAvailableIDs();
      Arrays.sort(availableTimeZones);
      this.timezone = new JComboBox(availableTimeZones);
      // If the stored ID is not in the list, the non-editable combo keeps its default selection,
      // the first sorted entry.
      timezone.setSelectedItem(StringUtils.getDefaultTimeZone());
      GUIUtil.addToGridBag(this, timezone, 1, curRow, GUIUtil.getResizeHorizontalConstraints());
      curRow++;

      GUIUtil.addLabelToGridBag(this, "", 0, curRow, GUIUtil.getResizeBothConstraints(2, 1));
      updateSampleData();
   }

   public void finalize() throws Throwable {
      super.finalize();
      ObjectAllocationMonitor.objectDeallocated(this.getClass());
   }

   public void unload() {
   }

   /**
    * SimpleDateFormat.applyPattern throws IllegalArgumentException for a malformed pattern, such
    * as an unknown pattern letter, and the label then shows the error text. The zone combo has no
    * listener, so choosing a zone does not redraw the sample.
    */
   private void updateSampleData() {
      //first validate the current format
      try {
         dateFormatter.applyPattern(timeStampFormat.getText());
         sampleTime.setText(dateFormatter.format(new Date()));
      }
      catch (IllegalArgumentException iae) {
         sampleTime.setText("INVALID PATTERN - see help file for information about formatting dates.");
      }

   }

   /**
    * Writes both values without checking them, so validateControls should run first to keep an
    * invalid pattern out of StringUtils.
    */
   public void updateValues() {
      StringUtils.setDateFormat(timeStampFormat.getText());
      StringUtils.setDefaultTimeZone((String)timezone.getSelectedItem());
   }

////////////////////////////////////////////////////////////////////
// Validation
////////////////////////////////////////////////////////////////////
   public boolean validateControls(StringBuffer errors) {
      // Returns true when applyPattern accepts the text. Otherwise it appends a two-line message
      // and returns false. The buffer is only appended to, so several panels can add to one error
      // report.
      try {
         dateFormatter.applyPattern(timeStampFormat.getText());
         return true;
      }
      catch (IllegalArgumentException iae) {
         errors.append(
            "The specified Timestamp format is not valid." + StringUtils.lineSeparator +
            "Please see the help file for information about formatting dates" +
            StringUtils.lineSeparator);
         return false;
      }
   }

////////////////////////////////////////////////////////////////////
// Scriptable Interface
////////////////////////////////////////////////////////////////////
   private static WeakReference scriptActionsRef = null;

   /**
    * The property checks name exactly the four properties getPropertyValue answers. The only focus
    * target, "Previous", maps to null. The list is kept only through a weak reference.
    */
   protected static void initActions() {
      ArrayList scriptActions = new ArrayList();
      HashMap focusableComponents = new HashMap();

      focusableComponents.put("Previous", null);
      scriptActions.add(new SAChangeFocus(focusableComponents));
      scriptActions.add(new SACheckListRow(new String[] {"Current Time zone"}));
      scriptActions.add(new SACheckProperty(new String[] {
         "Timestamp Format", "Sample Timestamp", "Current Time zone",
         "Current Time zone - Number of Rows"}));
      scriptActions.add(new SAEnterText("Timestamp Format"));
      scriptActions.add(new SASetDropDownList("Current Time zone", null));

      scriptActionsRef = new WeakReference(scriptActions);
   }

   /**
    * Rebuilds the list when the reference was never set or has been cleared. The loop is needed
    * because nothing holds the list strongly once initActions returns, so it may be collected
    * before get. The loop ends once scriptActions holds a strong reference.
    */
   public static ArrayList getStaticScriptActions() {
      ArrayList scriptActions = (scriptActionsRef == null) ? null : (ArrayList)scriptActionsRef.get();
      while (scriptActions == null) {
         initActions();
         scriptActions = (ArrayList)scriptActionsRef.get();
      }

      return scriptActions;
   }

   public static String getScriptableName() {
      return "Timestamp Options";
   }

   /**
    * "Previous" leaves this panel, signalled by null. Any other name keeps focus here.
    */
   public Scriptable getFocusChangeComponent(String changeName, Class changeClass) {
      if (changeName.equals("Previous")) {
         return null;
      }

      return this;
   }

   public Scriptable showDialog(String dialogName, Class changeClass) {
      return this;
   }

   public java.awt.Component getControl(String controlName) {
      if (controlName.equals("Timestamp Format")) {
         return this.timeStampFormat;
      }
      else if (controlName.equals("Current Time zone")) {
         return timezone;
      }

      return null;
   }

   public String getPropertyValue(String propertyName) {
      if (propertyName.equals("Timestamp Format")) {
         return timeStampFormat.getText();
      }
      else if (propertyName.equals("Sample Timestamp")) {
         return sampleTime.getText();
      }
      else if (propertyName.equals("Current Time zone")) {
         return timezone.getSelectedItem().toString();
      }
      else if (propertyName.equals("Current Time zone - Number of Rows")) {
         return Integer.toString(timezone.getItemCount());
      }

      return null;
   }

   public boolean isPropertyAString(String propertyName) {
      if (propertyName.equals("Current Time zone - Number of Rows")) {
         return false;
      }

      return true;
   }

   public boolean isActionEnabled(String actionName) {
      return true;
   }
}
