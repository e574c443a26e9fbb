/*
 * Shows the picker's albums as plain TextViews built in code, each labelled with the album name
 * and photo count and coloured by its checked flag. A click goes to onItemClickListener with the
 * adapter, the row view and the row's current position. The adapter never changes checked itself,
 * so whatever changes it must notify the adapter for the highlight to update.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** The picker's albums, each with its photo count; the checked one is highlighted. */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(AlbumAdapter adapter, TextView view, int position);
    }

    /**
     * Stored as given, not copied. Changes to the list show only after a notify call.
     */
    public final List<AlbumFolder> albums;
    public OnItemClickListener onItemClickListener;
    private final Context context;

    public AlbumAdapter(List<AlbumFolder> albums, Context context) {
        this.albums = albums;
        this.context = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The padding is in raw pixels, not dp.
        view.setPadding(32, 32, 32, 32);
        view.setTextColor(Color.BLACK);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AlbumFolder album = albums.get(position);
        TextView view = (TextView) holder.itemView;
        // For example, an album named Camera with 12 photos reads "Camera (12)".
        view.setText(album.name + " (" + album.photos.size() + ")");
        // Both colours are set on every bind because row views are recycled and would otherwise
        // keep an earlier row's highlight.
        view.setBackgroundColor(album.checked ? 0xFFBBDEFB : Color.WHITE);
        view.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at click time rather than captured at bind, so it stays
                // right after inserts or removals. It can be RecyclerView.NO_POSITION while the
                // layout is changing.
                onItemClickListener.onItemClick(this, view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
