/*
 * Shows the saved files as a grid. newThumbnail builds the square cell that BackgroundPanel and
 * GifPhotoAdapter also use. Glide loads each file into its cell. A tap starts ViewImageActivity
 * with the file's absolute path under the extra key shown.
 */
package unnamed;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.superphotoframer.activity.ViewImageActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/** The saved images and GIFs as a grid of thumbnails; a tap opens the viewer. */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.Holder> {

    /**
     * Held as given and shown in the caller's order.
     */
    public final List<File> files;

    public FileAdapter(List<File> files) {
        this.files = files;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(newThumbnail(parent));
    }

    /** A square image view a third of the screen wide. */
    static ImageView newThumbnail(ViewGroup parent) {
        ImageView view = new ImageView(parent.getContext());
        // At 1080 px wide each cell is 360 px, so three fit across.
        int size = AppUtils.getScreenWidth() / 3;
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The 2 px padding leaves a gap between cells, which BackgroundPanel fills with its marker
        // colour.
        view.setPadding(2, 2, 2, 2);
        return view;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        File file = files.get(position);
        // Glide replaces any earlier request on a recycled view, so a cell never shows a previous
        // file once its load finishes.
        Glide.with(holder.itemView).load(file).into((ImageView) holder.itemView);
        // The file is captured at bind time, so the list must be notified after changes for taps
        // to open the right file.
        holder.itemView.setOnClickListener(v -> v.getContext().startActivity(
                new Intent(v.getContext(), ViewImageActivity.class)
                        .putExtra("AYR_KJE_KRB_IMAGEPATH", file.getAbsolutePath())));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }
}
