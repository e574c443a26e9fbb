/*
 * Holds one picker album. checked is its only mutable field and starts false.
 */
package unnamed;

import com.dranevex.superphotoframer.bean.PhotoBean;

import java.util.ArrayList;

/** An album of the picker: its name, its photos, and whether it is the one shown. */
public class AlbumFolder {

    public final String name;
    public final ArrayList<PhotoBean> photos;
    /**
     * Drives the highlight in AlbumAdapter.
     */
    public boolean checked;

    public AlbumFolder(String name, ArrayList<PhotoBean> photos) {
        this.name = name;
        this.photos = photos;
    }
}
