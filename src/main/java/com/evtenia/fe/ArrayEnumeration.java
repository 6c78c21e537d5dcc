package com.evtenia.fe;

import java.util.Enumeration;

/**
 * Enumerates the given array in index order. The array is kept as passed, not copied, so later
 * changes to it show through.
 */
public class ArrayEnumeration implements Enumeration {
    private Object[] array = null;
    private int currentIndex = 0;

    /**
     * Creates a new instance of <code>ArrayEnumeration</code>.
     *
     * @param array a <code>Object[]</code> value
     */
    public ArrayEnumeration(Object[] array) {
        setData(array);
    }

    /**
     * Set array to enumerate over.
     *
     * @param array a <code>Object[]</code> value
     */
    public void setData(Object[] array) {
        // A null array becomes an empty one, so hasMoreElements returns false at once.
        if(array == null) 
            this.array = new Object[0];
        else
            this.array = array;
        currentIndex = 0;
    }

    /**
     * Return true if there are more elements to return.
     *
     * @return a <code>boolean</code> value		
     */
    public boolean hasMoreElements() {
        if(currentIndex<array.length)
            return true;
        else
            return false;
    }

    /**
     * Return the current element and move to the next one.
     *
     * @return a <code>Object</code> value
     */
    public Object nextElement() {
        // Call only while hasMoreElements is true.
        return array[currentIndex++];
    }
}
