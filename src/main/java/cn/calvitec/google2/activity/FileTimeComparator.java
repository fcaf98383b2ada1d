/*
 * Orders File objects by last-modified time, oldest first, so sorting with it puts the most
 * recently changed files at the end.
 */
package cn.calvitec.google2.activity;

import java.io.File;
import java.util.Comparator;

public final class FileTimeComparator implements Comparator
{
    public int compare(Object fileA, Object fileB)
    {
        if (((File)fileA).lastModified() < ((File)fileB).lastModified()) {
            return (-1);
        } else if (((File)fileA).lastModified() == ((File)fileB).lastModified()) {
            return (0);
        } else {
            return (1);
        }
    }
}
