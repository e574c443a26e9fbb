/*
 * Shows the fixed BACKGROUNDS resources as a horizontal row in a PopupPanel. The inner Adapter
 * reuses FileAdapter's square thumbnail and holder. It remembers the tapped position so it can
 * draw a dark backing behind that item. It then passes the resource to
 * PhotoPuzzleActivity.loadImage as an android.resource URI and dismisses the panel.
 */
package unnamed;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.superphotoframer.R;
import com.app.superphotoframer.activity.PhotoPuzzleActivity;

/** A row of background images for the puzzle; a tap marks it, shows it behind the stickers and closes. */
public class BackgroundPanel extends PopupPanel {

    /**
     * The order here is the display order and the index that selectedPosition refers to.
     */
    static final int[] BACKGROUNDS = {R.drawable.bg_pink, R.drawable.bg_green, R.drawable.bg_blue, R.drawable.bg_sand};

    public final Adapter adapter = new Adapter();
    private final PhotoPuzzleActivity activity;

    public BackgroundPanel(PhotoPuzzleActivity activity) {
        super(activity);
        this.activity = activity;
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        setContent(list);
    }

    public class Adapter extends RecyclerView.Adapter<FileAdapter.Holder> {

        /**
         * -1 matches no item, so nothing is marked until a tap or setSelectedPosition.
         */
        private int selectedPosition = -1;

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @NonNull
        @Override
        public FileAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FileAdapter.Holder(FileAdapter.newThumbnail(parent));
        }

        @Override
        public void onBindViewHolder(@NonNull FileAdapter.Holder holder, int position) {
            ImageView view = (ImageView) holder.itemView;
            view.setImageResource(BACKGROUNDS[position]);
            // The thumbnail's 2 px padding lets this colour show as a frame around the marked
            // item. Other items get transparent 0.
            view.setBackgroundColor(position == selectedPosition ? 0xFF212121 : 0);
            view.setOnClickListener(v -> {
                // Read at click time so the index matches BACKGROUNDS even if the row was rebound.
                int picked = holder.getAdapterPosition();
                setSelectedPosition(picked);
                // Rebinding everything clears the old frame as well as drawing the new one.
                notifyDataSetChanged();
                activity.loadImage(Uri.parse("android.resource://" + activity.getPackageName() + "/" + BACKGROUNDS[picked]));
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return BACKGROUNDS.length;
        }
    }
}
