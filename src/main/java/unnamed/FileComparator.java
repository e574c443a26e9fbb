/*
 * Compares files by modification time, newest first.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.Comparator;

/** Orders saved files newest first. */
public class FileComparator implements Comparator<File> {

    public FileComparator(Context context) {
    }

    @Override
    public int compare(File a, File b) {
        // Swapping the arguments gives descending order. Long.compare avoids the overflow a
        // subtraction could cause. Files whose time reads as 0, such as missing ones, sort last.
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
