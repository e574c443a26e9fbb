/*
 * Lets the user arrange image stickers on a canvas with one finger: pick one, move it, resize it
 * or delete it. addSticker fits each new sticker into the middle of the view through place(), and
 * onSizeChanged repeats that for stickers added before the first layout. onDraw paints the
 * stickers in list order, then the border and the two controls of the selected one. onTouchEvent
 * tests the same control squares on ACTION_DOWN to choose a mode. The mode and lastX/lastY carry
 * state from the down event to the moves after it. setupIcons must run before any controls appear,
 * because onDraw checks removeIcon.
 */
package com.app.superphotoframer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.superphotoframer.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageSticker;

/**
 * The puzzle canvas: draws its stickers in order. A touch selects the top sticker under it and a
 * drag moves it; the selected sticker has a remove control at its top left corner and a scale
 * control, dragged to resize it, at its bottom right. A locked view ignores touches and draws no
 * controls.
 */
public class PhotoStickerView extends View {

    /**
     * Touch modes: NONE ignores moves, DRAG translates the selected sticker, and SCALE resizes it
     * about its centre.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int SCALE = 2;

    /**
     * Drawing order: the last entry is drawn on top and is the first one hit-tested.
     */
    public final List<ImageSticker> stickers = new ArrayList<>();
    /**
     * May be null. It is the sticker whose controls are drawn and the one that moves act on.
     */
    public ImageSticker selected;
    private Drawable removeIcon;
    private Drawable scaleIcon;
    private boolean locked;
    /**
     * Set only on ACTION_DOWN and cleared by any other action than a move, so a gesture cannot
     * outlive the finger.
     */
    private int mode = NONE;
    /**
     * The previous event's position. Every handled event updates it, so each move's delta is
     * measured from the event just before it.
     */
    private float lastX;
    private float lastY;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PhotoStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
    }

    /** Makes the corner controls of the selected sticker. */
    public void setupIcons() {
        // Until this runs, onDraw draws no border or controls, although touches still select, drag
        // and resize.
        removeIcon = getContext().getDrawable(R.drawable.ic_sticker_remove);
        scaleIcon = getContext().getDrawable(R.drawable.ic_sticker_scale);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        // Clears the mode so a drag that was cut off by locking does not resume later.
        // postInvalidate also works off the UI thread and redraws with or without the controls.
        mode = NONE;
        postInvalidate();
    }

    /** Adds the sticker at the centre, at most 60% of the view's size, and selects it. */
    public void addSticker(ImageSticker sticker) {
        // Placement comes before the add, so the sticker is never drawn with the matrix it arrived
        // with.
        place(sticker);
        stickers.add(sticker);
        selected = sticker;
        invalidate();
    }

    private void place(ImageSticker sticker) {
        float width = sticker.drawable.getIntrinsicWidth();
        float height = sticker.drawable.getIntrinsicHeight();
        // The sticker is shrunk to fit 60% of each side and is never enlarged; before layout
        // (width 0) it keeps scale 1. Example: view 1000×800 and drawable 2000×500 give
        // 600/2000=0.3 and 480/500=0.96, so the scale is 0.3 and the sticker is 600×150.
        float scale = getWidth() == 0 ? 1f : Math.min(1f, Math.min(getWidth() * 0.6f / width, getHeight() * 0.6f / height));
        sticker.matrix.setScale(scale, scale);
        // The translation is applied after the scale, so the offset is in view pixels. Continuing
        // the example: ((1000-600)/2, (800-150)/2) = (200, 325).
        sticker.matrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
    }

    /** Stickers added before the first layout are placed again once the view has a size. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first sizing from zero re-places stickers. Later size changes leave the user's
        // moves as they are.
        if (oldw == 0) {
            for (ImageSticker sticker : stickers) {
                place(sticker);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (ImageSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        // The removeIcon check also stands for scaleIcon, since setupIcons sets both.
        if (selected != null && !locked && removeIcon != null) {
            RectF bounds = selected.getMappedBounds();
            canvas.drawRect(bounds, borderPaint);
            // Both icons are centred on the corners of the mapped bounds, so half of each lies
            // outside the sticker.
            drawIcon(canvas, removeIcon, bounds.left, bounds.top);
            drawIcon(canvas, scaleIcon, bounds.right, bounds.bottom);
        }
    }

    private void drawIcon(Canvas canvas, Drawable icon, float x, float y) {
        // iconSize is 32 dp in pixels. At density 2 it is 64 px, so each icon spans ±32 px around
        // its corner.
        int half = iconSize() / 2;
        icon.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
        icon.draw(canvas);
    }

    private int iconSize() {
        return (int) (32 * getResources().getDisplayMetrics().density);
    }

    /**
     * Hit test for a square the size of a drawn icon, centred on the corner. It matches the area
     * drawIcon paints.
     */
    private boolean onIcon(float x, float y, float iconX, float iconY) {
        return Math.abs(x - iconX) <= iconSize() / 2f && Math.abs(y - iconY) <= iconSize() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass to the views below while locked.
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                if (selected != null) {
                    RectF bounds = selected.getMappedBounds();
                    // The remove control is tested before the scale control, so when a tiny
                    // sticker makes the two overlap, removing wins.
                    if (onIcon(x, y, bounds.left, bounds.top)) {
                        stickers.remove(selected);
                        selected = null;
                        invalidate();
                        // Returns early, so lastX/lastY are not updated and the mode stays NONE.
                        return true;
                    }
                    if (onIcon(x, y, bounds.right, bounds.bottom)) {
                        mode = SCALE;
                    }
                }
                // A tap that hits no control searches from the top of the list down, so the
                // topmost sticker under the finger wins. Tapping empty space clears the selection.
                if (mode == NONE) {
                    selected = null;
                    for (int i = stickers.size() - 1; i >= 0; i--) {
                        if (stickers.get(i).contains(x, y)) {
                            selected = stickers.get(i);
                            mode = DRAG;
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Moves by the finger's delta since the previous event, in view coordinates.
                    selected.matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE) {
                    RectF bounds = selected.getMappedBounds();
                    // Scaling uses the ratio of the finger's distances from the sticker's centre.
                    // Example: 100 px before and 150 px now gives a factor of 1.5 about the
                    // centre. The zero check avoids dividing by zero or collapsing the sticker.
                    float from = (float) Math.hypot(lastX - bounds.centerX(), lastY - bounds.centerY());
                    float to = (float) Math.hypot(x - bounds.centerX(), y - bounds.centerY());
                    if (from > 0 && to > 0) {
                        selected.matrix.postScale(to / from, to / from, bounds.centerX(), bounds.centerY());
                    }
                }
                break;
            default:
                // Up, cancel and any other action end the gesture.
                mode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        // Consuming every event keeps the move events coming after the down.
        return true;
    }
}
