/*
 * Builds grid cells in code and binds each one to a PhotoBean. It keeps the selection in the
 * shared SelectionManager list instead of in the adapter, so any screen reading that list sees
 * taps at once. Every tap rebinds all cells and then runs onSelectionChanged.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranevex.superphotoframer.bean.PhotoBean;

import java.util.List;

/**
 * The picker's grid: a thumbnail per photo with a mark on the selected ones. A tap selects or
 * deselects a photo, up to the max count; in single-select mode it replaces the choice.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {

    /**
     * Runs after every tap, even a tap that changed nothing; may be left null.
     */
    public Runnable onSelectionChanged;
    public boolean singleSelect;
    private final List<PhotoBean> photos;
    private final Context context;
    private final int maxCount;

    public PhotoAdapter(List<PhotoBean> photos, Context context, int maxCount) {
        this.photos = photos;
        this.context = context;
        this.maxCount = maxCount;
    }

    /**
     * Clears and refills the list given to the constructor, so the caller's list changes too, then
     * redraws every cell.
     */
    public void setPhotos(List<PhotoBean> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(context);
        // Child order matters: onBindViewHolder reads the thumbnail as child 0 and the selection
        // mark as child 1.
        cell.addView(FileAdapter.newThumbnail(parent));
        View mark = new View(context);
        mark.setBackgroundColor(0xFF43A047);
        cell.addView(mark, new FrameLayout.LayoutParams(32, 32, Gravity.TOP | Gravity.END));
        return new Holder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PhotoBean photo = photos.get(position);
        FrameLayout cell = (FrameLayout) holder.itemView;
        Glide.with(context).load(photo.path).into((ImageView) cell.getChildAt(0));
        // Membership is tested with PhotoBean's equals against the shared list.
        cell.getChildAt(1).setVisibility(SelectionManager.selectedPhotos.contains(photo) ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind so it always carries the photo now shown at this
        // position.
        cell.setOnClickListener(v -> toggle(photo));
    }

    private void toggle(PhotoBean photo) {
        List<PhotoBean> selected = SelectionManager.selectedPhotos;
        if (selected.contains(photo)) {
            selected.remove(photo);
        } else if (singleSelect) {
            selected.clear();
            selected.add(photo);
        } else if (selected.size() < maxCount) {
            selected.add(photo);
        }
        notifyDataSetChanged();
        if (onSelectionChanged != null) {
            onSelectionChanged.run();
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
