/*
 * Checks that two files match, using the file adapter's binary comparison. run resolves both paths
 * with script variables and obtains an adapter for each. It confirms that each path exists and is
 * a file, and only then compares them. The result passes only when the comparison reports a match.
 */
package com.Norlarel.Scripting;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;

import java.util.ArrayList;

/**
 * Passes when two files have the same contents.
 * 
 * Valid parameters: <br>
 * <br>
 * First File: The first file to compare. <br>
 * Second File: The file to compare it with. <br>
 */
public class SACompareFiles extends ScriptAction
{
   public SACompareFiles()
   {
      initParameters();
   }

   public void initParameters()
   {
      parameters.add(new ScriptActionParameter("First File", ""));
      parameters.add(new ScriptActionParameter("Second File", ""));
   }

   public String getName()
   {
      return "Compare Files";
   }

   /**
    * Returns false because the work is file access, with no Swing components involved.
    */
   public boolean runOnEventDispatch()
   {
      return false;
   }

   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         // Both paths go through IOUtil.correctFileSeparators before the adapter lookup, and the
         // corrected strings are the ones quoted in failure notes.
         String firstPath = IOUtil.correctFileSeparators(getParameterValue(parameters, "First File", scriptVariables));
         String secondPath = IOUtil.correctFileSeparators(getParameterValue(parameters, "Second File", scriptVariables));

         AbstractFileAdapter firstFile = AbstractFileAdapterManager.getFileAdapter(firstPath);
         AbstractFileAdapter secondFile = AbstractFileAdapterManager.getFileAdapter(secondPath);

         // The first file is checked before the second, so when both are missing only the first
         // path is reported.
         if(!firstFile.exists(true) || !firstFile.isFile(false))
         {
            return new ScriptResult(false, "The file " + firstPath + " does not exist or is not a file.", scriptObject);
         }
         if(!secondFile.exists(true) || !secondFile.isFile(false))
         {
            return new ScriptResult(false, "The file " + secondPath + " does not exist or is not a file.", scriptObject);
         }

         // This is reached only when both paths are existing files. The sizes are read just for
         // the failure notes, so a pass never queries them.
         if(!firstFile.doFastBinaryCompare(secondFile))
         {
            return new ScriptResult(false, "The files " + firstPath + " (" + firstFile.getSize() + " bytes) and " + secondPath + " ("
                  + secondFile.getSize() + " bytes) are different.", scriptObject);
         }

         return new ScriptResult(true, "", scriptObject);
      }
      catch(Exception e)
      {
         // Any exception from the adapter lookup, the existence checks or the comparison becomes a
         // failed result with its text in the notes.
         return new ScriptResult(false, "Unexpected error trying to compare files: " + e.toString(), scriptObject);
      }
   }
}
