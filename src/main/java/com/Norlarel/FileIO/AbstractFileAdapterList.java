/*
 * Keeps an ordered, growable list of file adapters in an array, with a parallel array of name hash
 * codes so that lookups by name can skip most string comparisons. The add, remove and sort paths
 * keep the two arrays aligned, and sorting rebuilds the hashes afterwards. A sort-state field
 * remembers which ordering is in place, so a repeated date or path sort is skipped until the
 * contents change. Most methods are synchronized on the list.
 */
package com.Norlarel.FileIO;

import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public class AbstractFileAdapterList implements Cloneable {
    public static final int SORT_FILES_NOT_SORTED = -1;
    public static final int SORT_FILES_BY_TIME_ASCENDING = 0;
    public static final int SORT_FILES_BY_TIME_DESCENDING = 1;
    public static final int SORT_FILES_BY_NAME = 2;
    /**
     * Records which ordering the array is known to be in; every add or remove resets it to
     * SORT_FILES_NOT_SORTED so the next sortBy call really sorts.
     */
    private int sort = SORT_FILES_NOT_SORTED;

    /**
     * Backing store in which only indices below size hold adapters; for that same range,
     * nameHashes[i] holds the hash of list[i].getName().
     */
    private AbstractFileAdapter[] list = new AbstractFileAdapter[10];
    private int[] nameHashes = new int[10];
    private int size = 0;

    /**
     * These comparators are shared by every instance, and unloadStatic nulls them.
     */
    private static FileDateComparator ascending = new FileDateComparator(true);
    private static FileDateComparator descending = new FileDateComparator(false);
    private static FilePathComparator fullPathComparator = new FilePathComparator();

    /**
     * Constructor for the AbstractFileAdapterList object
     */

    public AbstractFileAdapterList() {
        ObjectAllocationMonitor.objectAllocated(getClass());
    }

    /**
     * Starts with the given capacity instead of 10; with 0, the first add grows it to max(0 * 2,
     * 1) = 1 slot.
     */
    public AbstractFileAdapterList(int initialCapacity) {
        ObjectAllocationMonitor.objectAllocated(getClass());
        this.list = new AbstractFileAdapter[initialCapacity];
        this.nameHashes = new int[initialCapacity];
    }

    /**
     * Copies the adapters of c in order; a null source yields an empty list of capacity 10.
     */
    public AbstractFileAdapterList(AbstractFileAdapterList c) {
        ObjectAllocationMonitor.objectAllocated(getClass());

        if (c != null) {
            addAll(c);
        }
    }

    /**
     * Lets each held adapter release its own resources, then drops all references through clear.
     */
    public void unload() {
        for (int i = 0; i < size; i++) {
            list[i].unload();
        }

        clear();
    }

    public static void unloadStatic() {
        ascending = null;
        descending = null;
        fullPathComparator = null;
    }

    public void finalize() {
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }

    public synchronized int size() {
        return size;
    }

    public synchronized void add(AbstractFileAdapter adapter) {
        // The hash is cached at insertion so that getChildByName can reject non-matching names
        // with an int comparison.
        ensureCapacity(size + 1);
        list[size] = adapter;
        nameHashes[size] = adapter.getName().hashCode();
        size++;

        sort = SORT_FILES_NOT_SORTED;
    }

    /**
     * Presence is decided by equals through indexOf, a linear scan, so each call costs time
     * proportional to size.
     */
    public synchronized boolean addIfDoesNotExist(AbstractFileAdapter adapter) {
        int index = indexOf(adapter);
        if (index == -1) {
            add(adapter);
            return true;
        }

        return false;
    }

    public synchronized void addAllIfDoesNotExist(AbstractFileAdapterList adapterList) {
        int adapterListSize = adapterList.size();

        for (int i = 0; i < adapterListSize; i++) {
            addIfDoesNotExist(adapterList.get(i));
        }
    }

    /**
     * takes in a Collection of AbstractFileAdapters and adds them
     * to this list.  No testing is performed
     */
    public synchronized void addAll(Collection c) {
        if (c == null) {
            return;
        }

        // Grows once for the whole batch rather than once per element.
        ensureCapacity(size + c.size());

        int i = 0;
        for (Iterator iterator = c.iterator(); iterator.hasNext();) {
            list[size + i] = (AbstractFileAdapter) iterator.next();
            nameHashes[size + i] = list[size + i].getName().hashCode();
            i++;
        }
        size += c.size();

        sort = SORT_FILES_NOT_SORTED;
    }

    public synchronized void addAll(AbstractFileAdapterList c) {
        int cSize = c.size();

        ensureCapacity(size + cSize);

        for (int i = 0; i < cSize; i++) {
            list[size + i] = c.get(i);
            nameHashes[size + i] = list[size + i].getName().hashCode();
        }
        size += c.size();

        sort = SORT_FILES_NOT_SORTED;
    }

    /**
     * Grows by doubling below 100 slots and by 100 slots from there, but never to less than
     * requested: capacity 10 needing 11 becomes 20, 10 needing 40 becomes 40, and 150 needing 151
     * becomes 250. Only the first size entries of each array are copied.
     */
    public synchronized void ensureCapacity(int minCapacity) {
        int oldCapacity = list.length;

        if (minCapacity > oldCapacity) {
            int newCapacity;

            if (oldCapacity < 100) {
                newCapacity = Math.max(oldCapacity * 2, minCapacity);
            } else {
                newCapacity = Math.max(oldCapacity + 100, minCapacity);
            }

            AbstractFileAdapter[] tempList = list;
            int[] tempNameHashes = nameHashes;
            list = new AbstractFileAdapter[newCapacity];
            nameHashes = new int[newCapacity];
            System.arraycopy(tempList, 0, list, 0, size);
            System.arraycopy(tempNameHashes, 0, nameHashes, 0, size);
        }
    }

    public synchronized AbstractFileAdapter get(int index) {
        return list[index];
    }

    /**
     * Skips the sort when the list is already in path order; the flag is set after sorting because
     * sort(Comparator) clears it.
     */
    public synchronized void sortByFullPath() {
        if (sort != SORT_FILES_BY_NAME) {
            sort(fullPathComparator);
            sort = SORT_FILES_BY_NAME;
        }
    }

    /**
     * Each state flag is assigned after the call because sort(Comparator) itself resets the flag
     * to not sorted.
     */
    public synchronized void sortByDate(boolean sortAscending) {
        try {
            if (sortAscending) {
                if (sort != SORT_FILES_BY_TIME_ASCENDING) {
                    sort(ascending);

                    sort = SORT_FILES_BY_TIME_ASCENDING;
                }
            } else if (sort != SORT_FILES_BY_TIME_DESCENDING) {
                sort(descending);

                sort = SORT_FILES_BY_TIME_DESCENDING;
            }
        } catch (Throwable e) {
            ErrorDialog.showException("AbstractFileAdapterList:sortByDate()", e);
        }
    }

    /**
     * Sorting moves adapters but not their hashes, so the parallel array is recomputed to match
     * the new positions.
     */
    private synchronized void rebuildNameHashes() {
        for (int i = 0; i < size; i++) {
            nameHashes[i] = list[i].getName().hashCode();
        }
    }

    /**
     * Uses the adapters' natural ordering; since that ordering is none of the tracked kinds, the
     * flag is left as not sorted.
     */
    public synchronized void sort() {
        try {
            if (size != 0) {
                Arrays.sort(list, 0, size);
                rebuildNameHashes();
            }

            sort = SORT_FILES_NOT_SORTED;
        } catch (Throwable e) {
            ErrorDialog.showException("AbstractFileAdapterList:sort()", e);
        }
    }

    public synchronized void sort(Comparator comparator) {
        try {
            if (size != 0) {
                Arrays.sort(list, 0, size, comparator);
                rebuildNameHashes();
            }

            sort = SORT_FILES_NOT_SORTED;
        } catch (Throwable e) {
            ErrorDialog.showException("AbstractFileAdapterList:sort(Comparator)", e);
        }
    }

    /**
     * Matches by equals and returns the first hit; a null argument never matches.
     */
    public synchronized int indexOf(AbstractFileAdapter adapter) {
        if (adapter == null) {
            return -1;
        }

        for (int i = 0; i < size; i++) {
            if (list[i].equals(adapter)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Unlike indexOf, this matches only the same object reference, so an equal but distinct
     * adapter gives -1.
     */
    public synchronized int indexOfIdentity(AbstractFileAdapter adapter) {
        for (int i = 0; i < size; i++) {
            if (adapter == list[i]) {
                return i;
            }
        }

        return -1;
    }

    public synchronized AbstractFileAdapter getChildByName(String name) {
        try {
            int nameHash = name.hashCode();

            for (int i = 0; i < size; i++) {
                // Equal names have equal hashes, so the cached hash filters candidates and equals
                // settles collisions.
                if (nameHashes[i] == nameHash) {
                    AbstractFileAdapter curAdapter = list[i];

                    if (curAdapter.getName().equals(name)) {
                        return curAdapter;
                    }
                }
            }
        } catch (Exception e) {
            // Errors, such as a null name, are shown in a dialog, and the method falls through to
            // return null.
            ErrorDialog.showException("AbstractFileAdapterList:getChildByName(" + this.toString() + ")", e);
        }

        return null;
    }

    public synchronized AbstractFileAdapter getChildByDisplayName(String name) {
        for (int i = 0; i < size; i++) {
            AbstractFileAdapter curAdapter = list[i];

            // Display names match without regard to case, unlike getChildByName.
            if (curAdapter.getDisplayName().equalsIgnoreCase(name)) {
                return curAdapter;
            }
        }

        return null;
    }

    public synchronized boolean remove(AbstractFileAdapter fileToRemove) {
        int indexToRemove = indexOf(fileToRemove);

        if (indexToRemove == -1) { // File is not in list
            return false;
        }

        remove(indexToRemove);

        return true;
    }

    public synchronized AbstractFileAdapter remove(int index) {
        if ((index < 0) || (index >= size)) {
            throw new IllegalArgumentException("index " + index +
                    " was not valid in AbstractFileAdapterList.remove(index).  Valid range is 0 to " +
                    (size - 1));
        }

        AbstractFileAdapter existingObject = list[index];

        // Removing the last element needs no shift. For example, with size 5, removing index 1
        // copies the three entries at 2..4 down to 1..3; slot 4 is then cleared and size becomes
        // 4.
        if (index != (size - 1)) {
            // Move data down to remove AbstractFileAdapter from the list
            System.arraycopy(list, index + 1,
                list, index, size - index - 1);
            System.arraycopy(nameHashes, index + 1,
                nameHashes, index, size - index - 1);
        }

        // Blank the last record
        list[size - 1] = null;

        size--;

        sort = SORT_FILES_NOT_SORTED;

        return existingObject;
    }

    /**
     * remove an AbstractFileAdapter by its full path
     * returns the AbstractFileAdapter object that was removed
     * returns null if no file with the passed in filename was found
     */
    public synchronized AbstractFileAdapter removeByPath(String path) {
        for (int i = 0; i < size; i++) {
            // Only the first adapter with this exact path is removed.
            if (list[i].getFullPath().equals(path)) {
                return remove(i);
            }
        }

        return null;
    }

    public synchronized void clear() {
        if (size == 0) {
            return;
        }

        for (int i = 0; i < size; i++) {
            list[i] = null;
        }

        size = 0;
        sort = SORT_FILES_NOT_SORTED;
        // Fresh 10-slot arrays replace the old ones, so a list that had grown large gives up its
        // storage.
        list = new AbstractFileAdapter[10];
        nameHashes = new int[10];
    }

    /**
     * Shrinks both arrays to exactly size; the next add grows them again through ensureCapacity.
     */
    public synchronized void trimToSize() {
        if (size < list.length) {
            AbstractFileAdapter[] tempList = list;
            list = new AbstractFileAdapter[size];
            System.arraycopy(tempList, 0, list, 0, size);

            int[] tempNameHashList = nameHashes;
            nameHashes = new int[size];
            System.arraycopy(tempNameHashList, 0, nameHashes, 0, size);
        }
    }

    /**
     * Returns a new list holding the same adapter references in the same order, with its sort
     * state starting as not sorted.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractFileAdapterList newList = new AbstractFileAdapterList();
        newList.addAll(this);

        return newList;
    }

    /**
     * Compares the specified object with this list for equality. Returns
     * <tt>true</tt> if and only if the specified object is also a list, both
     * lists are of the same size, and all corresponding elements are equal.
     * @param o the object to be compared for equality with this list.
     * @return <tt>true</tt> if the specified object is equal to this list.
     */
    public synchronized boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof AbstractFileAdapterList)) {
            return false;
        }

        AbstractFileAdapterList list2 = (AbstractFileAdapterList) o;

        // Reads the other list's size field directly but reaches its elements through get.
        if (size != list2.size) {
            return false;
        }

        for (int i = 0; i < size; i++) {
            if (!list[i].equals(list2.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Order-sensitive hash built from the adapters' full paths, consistent with equals.
     */
    public synchronized int hashCode() {
        int hash = 1;

        for (int i = 0; i < size; i++) {
            hash = (31 * hash) + list[i].getFullPath().hashCode();
        }

        return hash;
    }
}
