/*
 * Builds a row of square swatches, one for each entry in COLORS. A tap passes the ARGB colour to
 * colorListener and dismisses the panel, so colorListener must be set before the panel is shown.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import com.app.superphotoframer.activity.PhotoPuzzleActivity;

/** A row of colour swatches for the puzzle canvas; a tap hands the colour on and closes. */
public class ColorPickerPanel extends PopupPanel {

    public interface ColorListener {
        void onColorPicked(int color);
    }

    /**
     * All entries have alpha FF, so every swatch is opaque.
     */
    static final int[] COLORS = {0xFFFFFFFF, 0xFF212121, 0xFFE53935, 0xFFFFB300, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA};

    public ColorListener colorListener;

    public ColorPickerPanel(PhotoPuzzleActivity activity) {
        super(activity);
        LinearLayout row = new LinearLayout(activity);
        // Seven swatches span the screen. At 1080 px each is 154 px, leaving 2 px at the end.
        int size = AppUtils.getScreenWidth() / COLORS.length;
        for (int color : COLORS) {
            View swatch = new View(activity);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> {
                colorListener.onColorPicked(color);
                dismiss();
            });
            row.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        setContent(row);
    }
}
