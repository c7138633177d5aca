/*
 * Script action that runs a find on a FindDialog and checks the outcome against what the script
 * expects. "Search Type" chooses between find next and find all through the last argument of
 * doSearchReplace. The step succeeds only when the actual search result equals the expected one,
 * so a script can also assert that a search fails.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.ScriptAction;
import com.Norlarel.Scripting.ScriptActionParameter;
import com.Norlarel.Scripting.ScriptResult;
import com.Norlarel.Scripting.Scriptable;

import java.util.ArrayList;

/**
 * This command type will find the text in the search field.
 */
public class SAFind extends ScriptAction
{
  public SAFind()
  {
    initParameters();
  }

  public void initParameters()
  {
    // Both parameters are fixed-choice lists; the defaults are a find next that is expected to
    // succeed.
    parameters.add(new ScriptActionParameter("Search Type", "Find Next", new String[] {"Find Next", "Find All"}));
    parameters.add(new ScriptActionParameter("Successful Search Expected", "true", new String[] {"true", "false"}));
  }

  public String getName()
  {
    return("Find");
  }

  public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
  {
    try
    {
      if (scriptObject instanceof FindDialog)
      {
        FindDialog dialog = (FindDialog)scriptObject;

        String searchType = getParameterValue(parameters, "Search Type", scriptVariables);
        boolean successfulSearchExpected = false;
        String successfulSearchExpectedString = getParameterValue(parameters, "Successful Search Expected", scriptVariables);
        // A null value or the exact text "true" means success is expected; any other text, such as
        // "TRUE" or "false", means failure is expected.
        if (successfulSearchExpectedString == null || successfulSearchExpectedString.equals("true"))
          successfulSearchExpected = true;

        boolean searchResult = false;
        // The comparison ignores case, and any value other than "Find Next" runs a find all, which
        // passes true as the third argument.
        if (searchType.equalsIgnoreCase("Find Next"))
          searchResult = dialog.doSearchReplace(false, false, false);
        else
          searchResult = dialog.doSearchReplace(false, false, true);

        // For example, expected true with an actual false fails and reports the actual value,
        // while expected false with an actual false succeeds.
        if (successfulSearchExpected != searchResult)
          return(new ScriptResult(false, new StringBuffer().append("The search result did not match the expected value.  The actual search result was ").append(searchResult).append(".").toString(), scriptObject));

        return(new ScriptResult(true, "", scriptObject));
      }
      else
        return(new ScriptResult(false, new StringBuffer().append("The current object was not a valid type to find. It was a ").append(scriptObject.getClass().getName()).toString(), scriptObject));
    }
    catch (Exception e)
    {
      return(new ScriptResult(false, new StringBuffer().append("Unexpected error trying to find: ").append(e.toString()).toString(), scriptObject));
    }
  }
}
