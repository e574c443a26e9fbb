/*
 * When run, gives the list a three-column grid and the activity's adapter; the layout manager is
 * set first so the adapter is attached to a list that can already lay out.
 */
package unnamed;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.superphotoframer.activity.MainActivity;

/** Sets up the main screen's list of saved files. */
public class RecyclerViewInitializer implements Runnable {

    private final MainActivity activity;
    private final RecyclerView recyclerView;

    public RecyclerViewInitializer(MainActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(MainActivity.getAdapter(activity));
    }
}
