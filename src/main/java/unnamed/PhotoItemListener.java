/*
 * Changes the activity's photo list and grid through MakeGifActivity's static accessors; position
 * must be a valid index in that list.
 */
package unnamed;

import android.view.View;

import com.app.superphotoframer.activity.MakeGifActivity;

/** Removes a tapped photo from the GIF maker; with none left the empty state comes back. */
public class PhotoItemListener {

    private final MakeGifActivity activity;

    public PhotoItemListener(MakeGifActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(int position) {
        MakeGifActivity.getPhotos(activity).remove(position);
        // The item is removed before notifying, so the adapter already counts one fewer when it
        // animates the removal.
        MakeGifActivity.getAdapter(activity).notifyItemRemoved(position);
        if (MakeGifActivity.getPhotos(activity).isEmpty()) {
            MakeGifActivity.getEmptyText(activity).setVisibility(View.VISIBLE);
            MakeGifActivity.getRecyclerView(activity).setVisibility(View.GONE);
        }
    }
}
