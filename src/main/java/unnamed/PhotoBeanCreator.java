/*
 * Lets Android rebuild PhotoBean objects from a Parcel through the PhotoBean(Parcel) constructor
 * and make typed arrays of them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.dranevex.superphotoframer.bean.PhotoBean;

public class PhotoBeanCreator implements Parcelable.Creator<PhotoBean> {

    @Override
    public PhotoBean createFromParcel(Parcel source) {
        return new PhotoBean(source);
    }

    @Override
    public PhotoBean[] newArray(int size) {
        return new PhotoBean[size];
    }
}
