package com.Norlarel.Scripting;

/**
 * Notified by ScriptingOptions whenever the list of recently run scripts changes.
 */
public interface RecentlyRunScriptsListener
{
   public void recentlyUsedScriptsUpdated();
}
