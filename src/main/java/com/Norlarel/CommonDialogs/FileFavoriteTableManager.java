/*
 * Hands out one favorites table per preferences location from a lazily created shared instance. A
 * second request for the same location returns the already loaded table without reading
 * preferences again.
 */
package com.Norlarel.CommonDialogs;

import java.util.HashMap;

public class FileFavoriteTableManager
{
    private HashMap tables;
    private static FileFavoriteTableManager instance;

    public FileFavoriteTableManager()
    {
        tables = new HashMap();
    }

    public static FileFavoriteTableManager getInstance()
    {
        if(instance == null)
            instance = new FileFavoriteTableManager();
        return instance;
    }

    public FileFavoriteTable getFavoritesTable(String favoritesLocation)
    {
        FileFavoriteTable loadedTable;
        if((loadedTable = (FileFavoriteTable)tables.get(favoritesLocation)) == null)
        {
            loadedTable = new FileFavoriteTable(favoritesLocation);
            tables.put(favoritesLocation, loadedTable);
        }
        return loadedTable;
    }

    /**
     * Dropping the instance discards its map, so the next getInstance starts empty and reloads
     * tables on demand.
     */
    public static void unload()
    {
        instance = null;
    }

}
