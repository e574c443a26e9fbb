/*
 * Shows the GIF maker's photos as thumbnails. It reuses FileAdapter's square cell and holder and
 * loads each photo's path with Glide. A tap reports the row's current position to itemListener,
 * which may be null. The list is held as given, so changes to it need a notify call.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranevex.superphotoframer.bean.PhotoBean;

import java.util.List;

/** The GIF maker's photos as thumbnails; a tap goes to itemListener. */
public class GifPhotoAdapter extends RecyclerView.Adapter<FileAdapter.Holder> {

    public PhotoItemListener itemListener;
    private final List<PhotoBean> photos;
    private final Context context;

    public GifPhotoAdapter(List<PhotoBean> photos, Context context) {
        this.photos = photos;
        this.context = context;
    }

    @NonNull
    @Override
    public FileAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileAdapter.Holder(FileAdapter.newThumbnail(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull FileAdapter.Holder holder, int position) {
        // Glide.with(context) ties each load to that context's lifecycle rather than to the view.
        Glide.with(context).load(photos.get(position).path).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(v -> {
            if (itemListener != null) {
                // The position is read at click time, so it is correct after items move. It can be
                // NO_POSITION while the layout changes.
                itemListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }
}
