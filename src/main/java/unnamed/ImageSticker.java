/*
 * Draws a drawable through its own matrix and hit-tests points against the transformed bounds, so
 * moving, scaling or rotating a sticker only means changing matrix.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** A drawable placed on the puzzle canvas by its matrix. */
public class ImageSticker {

    public final Drawable drawable;
    public final Matrix matrix = new Matrix();

    public ImageSticker(Drawable drawable) {
        this.drawable = drawable;
        // Bounds start at the intrinsic size at the origin; all placement on the canvas comes from
        // matrix.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public void draw(Canvas canvas) {
        // save and restore keep this sticker's matrix from carrying over to whatever the canvas
        // draws next.
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }

    /** The sticker's bounds on the canvas. */
    public RectF getMappedBounds() {
        RectF bounds = new RectF(drawable.getBounds());
        // mapRect gives the axis-aligned box around the mapped rectangle: a scale of 2 turns
        // 100x50 bounds into (0, 0, 200, 100), and under rotation contains also accepts the box's
        // empty corners.
        matrix.mapRect(bounds);
        return bounds;
    }

    public boolean contains(float x, float y) {
        return getMappedBounds().contains(x, y);
    }
}
