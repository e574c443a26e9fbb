/*
 * The list lives as long as the process and any code may change it; clearSelection empties it
 * before a fresh pick.
 */
package unnamed;

import com.dranevex.superphotoframer.bean.PhotoBean;

import java.util.ArrayList;

/** The photos picked in the picker, in the order they were picked. */
public final class SelectionManager {

    public static final ArrayList<PhotoBean> selectedPhotos = new ArrayList<>();

    private SelectionManager() {
    }

    public static void clearSelection() {
        selectedPhotos.clear();
    }

    public static int getSelectedCount() {
        return selectedPhotos.size();
    }
}
