/*
 * Holds a static file helper that creates a file and its folders.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public final class FileUtils {

    private FileUtils() {
    }

    /** Creates the file, and its folders, if it does not exist yet. */
    public static File createFile(String path) {
        File file = new File(path);
        // mkdirs returns false when the folders already exist; the result is not needed.
        file.getParentFile().mkdirs();
        try {
            // An existing file is left as it is. If creation fails, the stack trace is printed and
            // the File is still returned, so callers cannot tell from the result.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
