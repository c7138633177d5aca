/*
 * Builds and caches shared lists of ScriptAction instances for three cases: general script steps,
 * dialog steps with or without a resize action, and frame steps. Each static getter builds its
 * list on the first call and then returns that same list object every time, so all callers share
 * the actions in it. unload drops the cached factory and lists, so the next getter call builds
 * fresh ones. getInstance lazily creates one factory object, but the list getters do not use it.
 */
package com.Norlarel.Scripting;

import java.util.ArrayList;

/**
 * Creates subclasses of Action using the singleton factory pattern.
 * 
 * <br>
 */

public class ScriptActionFactory
{
   private static ScriptActionFactory instance;
   private static ArrayList defaultActions;
   private static ArrayList defaultDialogActions;
   /**
    * Built only together with defaultDialogActions, so it holds the same action objects plus one
    * SAResizeDialog.
    */
   private static ArrayList defaultDialogActionsWithResize;
   private static ArrayList defaultJFrameActions;

   private ScriptActionFactory()
   {
   }

   public static void unload()
   {
      // Clearing defaultDialogActions is enough to rebuild the resize variant too, because both
      // are created under the same null check.
      instance = null;
      defaultActions = null;
      defaultDialogActions = null;
      defaultJFrameActions = null;
   }

   public static ScriptActionFactory getInstance()
   {
      if(instance == null)
      {
         instance = new ScriptActionFactory();
      }

      return instance;
   }

   /**
    * Returns the default array of available ScriptActions, creating it if needed.
    */
   public static ArrayList getDefaultActions()
   {
      ScriptAction action;
      
      if(defaultActions == null)
      {
         // The list keeps this insertion order and is not sorted here.
         defaultActions = new ArrayList();
         
         action = new SACheckAvailableScriptActions();
         defaultActions.add(action);
         action = new SACheckClipboardContents();
         defaultActions.add(action);
         action = new SACheckFileInformation();
         defaultActions.add(action);
         action = new SACheckVariable();
         defaultActions.add(action);
         action = new SAComment();
         defaultActions.add(action);
         action = new SACompareFiles();
         defaultActions.add(action);
         action = new SAContinue();
         defaultActions.add(action);
         action = new SACheckCurrentObjectName();
         defaultActions.add(action);
         action = new SAIsVariableDefined();
         defaultActions.add(action);
         action = new SACreateVariable();
         defaultActions.add(action);
         action = new SACopyFiles();
         defaultActions.add(action);
         action = new SADeleteFiles();
         defaultActions.add(action);
         action = new SAEndScript();
         defaultActions.add(action);
         action = new SAGoTo();
         defaultActions.add(action);
         action = new SALoop();
         defaultActions.add(action);
         action = new SAPause();
         defaultActions.add(action);
         action = new SASetScriptFailure();
         defaultActions.add(action);
         action = new SASetVariable();
         defaultActions.add(action);
      }

      return defaultActions;
   }

   /**
    * Creates a default array of available JDialogScriptActions.
    */
   public static ArrayList getDefaultJDialogActions(boolean includeResize)
   {
      ScriptAction action;
      // The clone is shallow, so both dialog lists share the same SAMoveDialog and SAScreenshot
      // objects.
      if(defaultDialogActions == null)
      {
         defaultDialogActions = new ArrayList();
         action = new SAMoveDialog();
         defaultDialogActions.add(action);
         action = new SAScreenshot();
         defaultDialogActions.add(action);
         // Make a version of this array with the resize action added.
         defaultDialogActionsWithResize = (ArrayList) defaultDialogActions.clone();
         action = new SAResizeDialog();
         defaultDialogActionsWithResize.add(action);
      }

      // With includeResize true, the list has three actions: move, screenshot and resize. With
      // false, it has only move and screenshot.
      if(includeResize)
      {
         return defaultDialogActionsWithResize;
      }

      // !includeResize
      return defaultDialogActions;
   }

   /**
    * Creates a default array of available JFrameScriptActions.
    */
   public static ArrayList getDefaultJFrameActions()
   {
      if(defaultJFrameActions == null)
      {
         // The frame list makes its own action instances, with resize first, instead of reusing
         // the dialog lists' objects.
         defaultJFrameActions = new ArrayList();
         
         ScriptAction action = new SAResizeDialog();
         defaultJFrameActions.add(action);
         action = new SAMoveDialog();
         defaultJFrameActions.add(action);
         action = new SAScreenshot();
         defaultJFrameActions.add(action);
      }

      return defaultJFrameActions;
   }
}
