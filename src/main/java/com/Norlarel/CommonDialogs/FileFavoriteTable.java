/*
 * Presents a list of file favorites as a three-column Swing table model (path, last-used date, use
 * count) and stores that list in the user preferences node named by the location passed in. The
 * constructor loads the stored entries. addFavorite, clear and setSort change the list, re-sort it
 * where needed, write it back through saveFavorites and notify listeners. Loading empties the list
 * and saving writes nothing when the selector's remember-favorites setting is off.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class FileFavoriteTable extends AbstractTableModel
{
    private ArrayList favorites;
    private String columnNames[] = {
        "Path", "Last Used", "Frequency"
    };
    /**
     * Cell class for each column, parallel to columnNames, so renderers can show dates and numbers
     * as such rather than as strings.
     */
    private Class columnClass[];
    private String favoritesLocation;
    private FileFavoriteComparator favoriteComparator;
    /**
     * Cap on the list size. addFavorite drops the least recently used entry when the list reaches
     * it.
     */
    private static int MAX_FAVORITES = 100;
    static Class stringClass; /* synthetic field */
    static Class dateClass; /* synthetic field */
    static Class integerClass; /* synthetic field */

    protected FileFavoriteTable(String favoritesLocation)
    {
        favorites = new ArrayList();
        favoriteComparator = new FileFavoriteComparator(0);
        columnClass = (new Class[] {
        (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (dateClass != null ? dateClass : (dateClass = classForName("java.util.Date"))), (integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")))
    });
        ObjectAllocationMonitor.objectAllocated(getClass());
        this.favoritesLocation = favoritesLocation;
        loadFavorites();
    }

    /**
     * Detaches every registered listener, so later change events reach nobody. The favorites list
     * itself is kept.
     */
    public void unload()
    {
        TableModelListener listeners[] = getTableModelListeners();
        for(int i = 0; i < listeners.length; i++)
            removeTableModelListener(listeners[i]);

    }

    public void finalize()
        throws Throwable
    {
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }

    public int getRowCount()
    {
        return favorites.size();
    }

    public int getColumnCount()
    {
        return 3;
    }

    /**
     * Column 0 gives the full path string, column 1 the Date, and any other column the use count
     * as an Integer. An out-of-range row is reported through the error dialog and the cell shows
     * null.
     */
    public Object getValueAt(int row, int column)
    {
        try
        {
            FileFavorite curFavorite = (FileFavorite)favorites.get(row);
            if(column == 0)
                return curFavorite.path.getFullPath();
            if(column == 1)
                return curFavorite.lastUsed;
            else
                return new Integer(curFavorite.timesUsed);
        }
        catch(Exception ex)
        {
            ErrorDialog.showException("FileFavoriteTable:getValueAt", ex);
        }
        return null;
    }

    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    public Class getColumnClass(int column)
    {
        return columnClass[column];
    }

    /**
     * Rebuilds the list from the preferences node, using keys "Favorite 0", "Favorite 1" and so
     * on, each with ".date" and ".used" companions. Reading stops at the first missing or blank
     * path. Paths already in the list are not added again. Adapters that are null, on removable
     * media or missing on disk are skipped. Listeners are notified in the finally block even when
     * loading fails.
     */
    private void loadFavorites()
    {
        try
        {
            if(!com.Norlarel.CommonDialogs.FileAdapterSelector.getRememberFavorites())
            {
                favorites.clear();
            } else
            {
                BitSet existingFavorites = new BitSet(favorites.size());
                Preferences prefs = Preferences.userRoot().node(favoritesLocation);
                favoriteComparator.setComparisonType(prefs.getInt("favorites.sort.method", 0));
                for(int i = 0; (String)prefs.get((new StringBuffer()).append("Favorite ").append(i).toString(), "") != null;)
                {
                    String curFavoritePath = (String)prefs.get((new StringBuffer()).append("Favorite ").append(i).toString(), "");
                    if(curFavoritePath.length() == 0)
                        break;
                    curFavoritePath = curFavoritePath.trim();
                    int existingIndex = getFavoriteIndexByPath(curFavoritePath);
                    if(existingIndex != -1)
                    {
                        if(i < existingFavorites.size())
                            existingFavorites.set(i);
                        i++;
                        continue;
                    }
                    AbstractFileAdapter fileFavorite = AbstractFileAdapterManager.getFileAdapter(curFavoritePath);
                    if(fileFavorite != null && !fileFavorite.isRemoveableMedia() && fileFavorite.exists())
                    {
                        // A missing date defaults to now and a missing count to 1, so a path
                        // stored without its companion keys still loads.
                        Date lastUsed = new Date(prefs.getLong((new StringBuffer()).append("Favorite ").append(i).append(".date").toString(), System.currentTimeMillis()));
                        int timesUsed = prefs.getInt((new StringBuffer()).append("Favorite ").append(i).append(".used").toString(), 1);
                        FileFavorite favorite = new FileFavorite(fileFavorite, lastUsed, timesUsed);
                        favorites.add(favorite);
                    }
                    i++;
                }

                for(int i = existingFavorites.size() - 1; i >= 0; i--)
                    if(!existingFavorites.get(i))
                        favorites.remove(i);

            }
        }
        catch(Exception ex)
        {
            ErrorDialog.showException("FileFavoriteTable:loadFavorites", ex);
        }
        finally
        {
            fireTableDataChanged();
        }
    }

    /**
     * Writes entries as Favorite 0..n-1 with path, time in milliseconds and count, then blanks
     * Favorite n. Because loading stops at that blank key, older higher-numbered keys left over
     * from a longer list are never read back. The current sort mode is saved as well.
     */
    private void saveFavorites()
    {
        try
        {
            if(!com.Norlarel.CommonDialogs.FileAdapterSelector.getRememberFavorites())
            {
                return;
            } else
            {
                int i = 0;
                Preferences prefs = Preferences.userRoot().node(favoritesLocation);
                int favoritesSize = favorites.size();
                for(; i < favoritesSize; i++)
                {
                    FileFavorite favorite = (FileFavorite)favorites.get(i);
                    prefs.put((new StringBuffer()).append("Favorite ").append(i).toString(), favorite.path.getFullPath());
                    prefs.putLong((new StringBuffer()).append("Favorite ").append(i).append(".date").toString(), favorite.lastUsed.getTime());
                    prefs.putInt((new StringBuffer()).append("Favorite ").append(i).append(".used").toString(), favorite.timesUsed);
                }

                prefs.put((new StringBuffer()).append("Favorite ").append(i).toString(), "");
                prefs.putInt("favorites.sort.method", favoriteComparator.getComparisonType());
            }
        }
        catch(Exception ex)
        {
            ErrorDialog.showException("FileFavoriteTable:saveFavorites", ex);
        }
    }

    /**
     * Records one use of the adapter. A listed path gets its count raised and its date set to now;
     * otherwise a new entry with count 1 is appended. The list is then re-sorted. Saving and
     * notification run in finally, so they happen even after a failure.
     */
    public void addFavorite(AbstractFileAdapter adapter)
    {
        try
        {
            if(!com.Norlarel.CommonDialogs.FileAdapterSelector.getRememberFavorites())
                return;
            if(adapter.isRemoveableMedia())
                return;
            // The trim happens before the duplicate check. With 100 entries, re-adding a listed
            // path still drops the oldest entry and leaves 99.
            if(favorites.size() == MAX_FAVORITES)
                removeOldestFavorite();
            boolean existingFound = false;
            int curIndex;
            if((curIndex = getFavoriteIndexByPath(adapter.getFullPath())) != -1)
            {
                FileFavorite curFavorite = (FileFavorite)favorites.get(curIndex);
                existingFound = true;
                curFavorite.timesUsed++;
                curFavorite.lastUsed = new Date();
            }
            if(!existingFound)
            {
                FileFavorite newFavorite = new FileFavorite(adapter, new Date(), 1);
                favorites.add(newFavorite);
            }
            Collections.sort(favorites, favoriteComparator);
        }
        catch(Exception ex)
        {
            ErrorDialog.showException("FileFavoriteTable:addFavorite", ex);
        }
        finally
        {
            saveFavorites();
            fireTableDataChanged();
        }
    }

    /**
     * A linear scan for the smallest lastUsed. The strict olderThan test keeps the lowest-indexed
     * entry on ties. The entry is then removed through indexOf, which uses FileFavorite.equals, so
     * the match goes by path hash and path.
     */
    private void removeOldestFavorite()
    {
        if(favorites.size() == 0)
            return;
        FileFavorite oldestFavorite = (FileFavorite)favorites.get(0);
        int favoritesSize = favorites.size();
        for(int i = 1; i < favoritesSize; i++)
        {
            FileFavorite curFavorite = (FileFavorite)favorites.get(i);
            if(curFavorite.olderThan(oldestFavorite))
                oldestFavorite = curFavorite;
        }

        favorites.remove(favorites.indexOf(oldestFavorite));
    }

    /**
     * Notifies listeners of this single row only. Nothing is saved here, so preferences keep the
     * entry until the next save.
     */
    public void remove(int index)
    {
        favorites.remove(index);
        fireTableRowsDeleted(index, index);
    }

    public FileFavorite getFavoriteAt(int selectedRow)
    {
        return (FileFavorite)favorites.get(selectedRow);
    }

    /**
     * Returns the index of the entry whose path matches ignoring case and surrounding spaces, or
     * -1. The hash is built the same way as FileFavorite's, so unequal hashes skip the string
     * comparison.
     */
    public int getFavoriteIndexByPath(String path)
    {
        long pathHash = path.toLowerCase().trim().hashCode();
        int favoritesSize = favorites.size();
        for(int i = 0; i < favoritesSize; i++)
        {
            FileFavorite curFavorite = (FileFavorite)favorites.get(i);
            if(curFavorite.pathHash == pathHash && curFavorite.path.getFullPath().trim().equalsIgnoreCase(path.trim()))
                return i;
        }

        return -1;
    }

    /**
     * Scans for the latest lastUsed, so the result does not depend on the current sort mode.
     * Because newerThan uses >=, the last of several equally dated entries wins. Returns null for
     * an empty list.
     */
    public AbstractFileAdapter getLastUsedAdapter()
    {
        if(favorites.size() == 0)
            return null;
        FileFavorite newestFavorite = (FileFavorite)favorites.get(0);
        int favoritesSize = favorites.size();
        for(int i = 1; i < favoritesSize; i++)
        {
            FileFavorite curFavorite = (FileFavorite)favorites.get(i);
            if(curFavorite.newerThan(newestFavorite))
                newestFavorite = curFavorite;
        }

        return newestFavorite.path;
    }

    /**
     * The save writes only a blank Favorite 0 and the sort mode, so a later load finds no entries.
     */
    public void clear()
    {
        favorites.clear();
        saveFavorites();
        fireTableDataChanged();
    }

    /**
     * Re-sorts, saves and notifies only when the mode actually changes.
     */
    public void setSort(int sortMethod)
    {
        if(sortMethod != favoriteComparator.getComparisonType())
        {
            favoriteComparator.setComparisonType(sortMethod);
            Collections.sort(favorites, favoriteComparator);
            saveFavorites();
            fireTableDataChanged();
        }
    }

    public int getSort()
    {
        return favoriteComparator.getComparisonType();
    }

    /**
     * Turns the checked lookup failure into an unchecked error, so the call can sit inline in the
     * column class array.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
