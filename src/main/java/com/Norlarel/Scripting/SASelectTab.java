/*
 * Selects a tab in a named JTabbedPane on the scripted object. A New Tab value that parses as an
 * integer other than -1 is used as an index. Any other value is matched against the tab titles,
 * and a failed match reports the titles that exist.
 */
package com.Norlarel.Scripting;

import com.Norlarel.Util.ErrorDialog;

import java.util.ArrayList;

import javax.swing.JTabbedPane;

public class SASelectTab extends ScriptAction
{
  public SASelectTab()
  {
  }

  public SASelectTab(String[] controlNames)
  {
    initParameters(controlNames);
  }

  public void initParameters(String[] controlNames)
  {
    // A failure here, such as an empty controlNames array, is shown through ErrorDialog and not
    // passed on to the caller.
    try
    {
      parameters.add(new ScriptActionParameter("Tab to Set", controlNames[0], controlNames));
      parameters.add(new ScriptActionParameter("New Tab", "0"));
    }
    catch(Exception ex)
    {
      ErrorDialog.showException("SASelectTab:initParameters",ex);
    }
  }

  public String getName()
  {
    return "Select Tab";
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    try
    {
      String tabToSet = getParameterValue(parameters, "Tab to Set", scriptVariables);
      JTabbedPane component = (JTabbedPane)scriptObject.getControl(tabToSet);
      String tabToSelectString = getParameterValue(parameters, "New Tab", scriptVariables);
      int tabToSelectInt = -1;
      try
      {
        tabToSelectInt = Integer.parseInt(tabToSelectString);
      }
      catch(NumberFormatException nfe)
      {
        // if still -1, we will attempt to find the tab by its title.
      }
      // A literal -1 also takes this path, because it cannot be told apart from a failed parse.
      if(tabToSelectInt == -1)
      {
        boolean tabFound = false;
        StringBuffer validTabs = new StringBuffer();
        int tabCount = component.getTabCount();
        for(int i =0; i < tabCount; i++)
        {
          // Titles are compared exactly and with case, and the first match wins.
          if(component.getTitleAt(i).equals(tabToSelectString))
          {
            component.setSelectedIndex(i);
            tabFound = true;
            break;
          }
          // With titles A, B and C and no match, the list reads A, B, and C; a single tab A gives
          // and A.
          if(i == component.getTabCount() - 1)
          {
            validTabs.append("and " + component.getTitleAt(i));
          }
          else
          {
            validTabs.append(component.getTitleAt(i));
            validTabs.append(", ");
          }
        }
        if(!tabFound)
        {
          return(new ScriptResult(false, "The specified tab could not be found valid tabs are "+validTabs.toString()+".", scriptObject));
        }
      }
      else
      {
        // An index outside the tabs makes setSelectedIndex throw IndexOutOfBoundsException, which
        // ends in the generic failure below.
        component.setSelectedIndex(tabToSelectInt);
      }
      return(new ScriptResult(true, "",scriptObject));
    }
    catch(Exception e)
    {
      return(new ScriptResult(false, "Unexpected error trying to select tab: " + e.toString(), scriptObject));
    }
  }
}
