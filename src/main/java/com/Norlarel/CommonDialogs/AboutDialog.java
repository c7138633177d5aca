/*
 * Builds a fixed "About" window: the splash image when there is one, the program name and version,
 * the licence state, and a row of buttons. The Product Page button appears only with a program
 * URL, the Order button only with an order URL on an unlicensed copy, and System Diagnostics
 * always. For scripts, the actions the dialog accepts are built once into a shared static list
 * held only weakly, and rebuilt when it has been reclaimed. A script asking for "System
 * Diagnostics" gets a non-blocking diagnostics dialog back to drive.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Scripting.SACloseDialog;
import com.Norlarel.Scripting.SAShowDialog;
import com.Norlarel.Scripting.ScriptActionFactory;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.BrowserControl;
import com.Norlarel.Util.Closeable;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.License;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>Shows the program's name, version and licence state, with links to the product and order
 * pages and to the system diagnostics.</p>
 **/
public class AboutDialog extends GenericDialog implements Scriptable, Closeable {

  /**
   * Keys the licence lookups; programURL and orderURL may be null, which hides their buttons.
   */
  private String programID;
  private String programName;
  private String version;
  private String programURL;
  private String orderURL;
  private String programNameShort;

  public AboutDialog(JFrame owner, String programID, String programName, String version, String programURL,
                     String orderURL, String programNameShort) {
    super(owner, "About " + programName, STYLE_CLOSE);
    // Counted here and uncounted in finalize, so live instances can be tracked.
    ObjectAllocationMonitor.objectAllocated(getClass());

    this.programID = programID;
    this.programName = programName;
    this.version = version;
    this.programURL = programURL;
    this.orderURL = orderURL;
    this.programNameShort = programNameShort;

    setIconImage(ResourceLoader.getInstance().getIcon());
    setupInterface();
    setResizable(false);
  }

  public void finalize() throws Throwable {
    super.finalize();
    ObjectAllocationMonitor.objectDeallocated(getClass());
  }

  protected String getHelpName() {
    // No help topic is known for this dialog, so no Help button is shown.
    return null;
  }

  /**
   * The dialog shows only labels and buttons, so there is nothing to copy back.
   */
  protected void updateObjects() {
  }

  protected JComponent getContentComponent() {
    JPanel content = new JPanel(new GridBagLayout());
    // Each added row takes curRow and then bumps it, so rows stack without gaps: with no splash
    // image the version label lands on row 0 instead of row 1.
    int curRow = 0;

    Image splashImage = ResourceLoader.getInstance().getSplashScreenImage();
    if (splashImage != null) {
      GUIUtil.addToGridBag(content, new JLabel(new ImageIcon(splashImage)), 0, curRow++, GUIUtil.getResizeNoneConstraints());
    }

    JLabel versionLabel = new JLabel("<HTML><b>" + programName + "</b><br>Version " + version + "</HTML>");
    GUIUtil.addToGridBag(content, versionLabel, 0, curRow++, GUIUtil.getResizeHorizontalConstraints());

    // The licence state as the splash window shows it
    final boolean licensed = License.isLicensed(programID, version);
    JLabel licenseLabel;
    if (licensed) {
      licenseLabel = new JLabel("This version is licensed to " + License.getLicensedToName(programID));
    } else {
      // The day count is fixed into the label text when the content is built.
      licenseLabel = new JLabel("<HTML>This version is not licensed.<br>You are on day <b>" + License.getTrialDaysUsed(programID) +
          "</b> of your 30 day evaluation period.</HTML>");
    }
    GUIUtil.addToGridBag(content, licenseLabel, 0, curRow++, GUIUtil.getResizeHorizontalConstraints());

    JPanel buttonPanel = new JPanel(new GridBagLayout());
    int curColumn = 0;
    if (programURL != null) {
      JButton productButton = new JButton("Product Page");
      productButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          try {
            BrowserControl.displayURL(programURL);
          } catch (IOException e) {
            // When the browser cannot be opened, the URL is shown so it can be visited by hand.
            ErrorUtils.showMessage("To learn more about " + programName + ", please visit " + programURL);
          }
        }
      });
      GUIUtil.addToGridBag(buttonPanel, productButton, curColumn++, 0, GUIUtil.getResizeNoneConstraints());
    }
    if (orderURL != null && !licensed) {
      JButton orderButton = new JButton("Order online");
      orderButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          try {
            // Builds a query such as orderURL?prog=XY&src=about&days=5 for short name XY and five
            // trial days; the day count is read again at each click.
            BrowserControl.displayURL(orderURL + "?prog=" + programNameShort + "&src=about" + "&days=" +
                                      License.getTrialDaysUsed(programID));
          } catch (IOException e) {
            ErrorUtils.showMessage("To order, please visit our online store at " + orderURL);
          }
        }
      });
      GUIUtil.addToGridBag(buttonPanel, orderButton, curColumn++, 0, GUIUtil.getResizeNoneConstraints());
    }
    JButton diagnosticsButton = new JButton("System Diagnostics...");
    diagnosticsButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Passing true makes the diagnostics dialog block until it is closed.
        showDiagnostics(true);
      }
    });
    GUIUtil.addToGridBag(buttonPanel, diagnosticsButton, curColumn++, 0, GUIUtil.getResizeNoneConstraints());
    // The button row always goes below the licence label, on whatever row comes next.
    GUIUtil.addToGridBag(content, buttonPanel, 0, curRow++, GUIUtil.getResizeNoneConstraints());

    return content;
  }

  /**
   * The diagnostics dialog is modal unless a script opens it, so the script can go on with it.
   */
  private DiagnosticsDialog showDiagnostics(boolean showModal) {
    DiagnosticsDialog diagnosticsDialog = new DiagnosticsDialog(this);
    diagnosticsDialog.setModal(showModal);
    diagnosticsDialog.setVisible(true);
    return diagnosticsDialog;
  }

  //*****************************************************/
  // Scripting
  //*****************************************************/

  private static WeakReference scriptActionsRef = null;

  /**
   * Assembles the script actions: the default dialog actions, closing, and a show-dialog action
   * whose only entry maps "System Diagnostics" to the diagnostics dialog class. The list is stored
   * only behind a weak reference, so it can be reclaimed once no caller holds it.
   */
  protected static void initActions() {
    ArrayList scriptActions = new ArrayList();
    ScriptActionFactory.getInstance();

    scriptActions.addAll(ScriptActionFactory.getDefaultJDialogActions(false));
    scriptActions.add(new SACloseDialog());

    HashMap dialogsToShow = new HashMap();
    // The class is looked up on first use and cached in the static field after that.
    dialogsToShow.put("System Diagnostics", (diagnosticsDialogClass == null ?
        (diagnosticsDialogClass = classForName("com.Norlarel.CommonDialogs.DiagnosticsDialog")) : diagnosticsDialogClass));
    scriptActions.add(new SAShowDialog(dialogsToShow));

    scriptActionsRef = new WeakReference(scriptActions);
  }

  public static ArrayList getStaticScriptActions() {
    ArrayList scriptActions = (scriptActionsRef == null) ? null : (ArrayList) scriptActionsRef.get();
    // The weakly held list can be reclaimed between initActions and get, so the loop rebuilds it
    // until a strong reference sits in the local variable.
    while (scriptActions == null) {
      initActions();
      scriptActions = (ArrayList) scriptActionsRef.get();
    }
    return scriptActions;
  }

  public static String getScriptableName() {
    return "About Dialog";
  }

  public Scriptable getFocusChangeComponent(String changeName, Class changeClass) {
    return this;
  }

  public Scriptable showDialog(String dialogName, Class changeClass) {
    // Only this name opens a dialog, and the new dialog is returned so the script acts on it; any
    // other name leaves the script on this dialog.
    if (dialogName.equals("System Diagnostics")) {
      return showDiagnostics(false);
    }
    return this;
  }

  public Component getControl(String controlName) {
    // No controls are offered to scripts by name.
    return null;
  }

  public String getPropertyValue(String propertyName) {
    return null;
  }

  public boolean isPropertyAString(String propertyName) {
    return true;
  }

  public boolean isActionEnabled(String actionName) {
    // Every action name is reported as enabled.
    return true;
  }

  static Class diagnosticsDialogClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Rethrown as an Error, so callers need not handle a checked exception for a class lookup.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
