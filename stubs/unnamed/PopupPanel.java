package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Stand-in for the popup library, which no registry serves: a PopupWindow that shows the
 * subclass's content at the bottom of the screen, or below an anchor.
 */
public abstract class PopupPanel {

    /** Flag bit: the popup takes focus, so back closes it before the screen. */
    public static final int FLAG_FOCUSABLE = 256;

    public final Helper helper = new Helper();
    public final PopupWindow window;
    protected final Activity activity;

    protected PopupPanel(Activity activity) {
        this.activity = activity;
        window = new PopupWindow(activity);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setOutsideTouchable(true);
    }

    protected void setContent(View content) {
        window.setContentView(content);
    }

    /** Shows the content: below the anchor when dropDown is set and there is one, else at the bottom. */
    public void showPopup(View anchor, boolean dropDown, boolean clipToScreen) {
        window.setFocusable((helper.flags & FLAG_FOCUSABLE) != 0);
        window.setClippingEnabled(clipToScreen);
        if (dropDown && anchor != null) {
            window.showAsDropDown(anchor);
        } else {
            window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        window.dismiss();
    }

    public class Helper {
        public int flags = FLAG_FOCUSABLE;

        /** Sizes the window to the screen's width and the content's height. */
        public void prepareShow() {
            window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        public void setFlag(int flag, boolean on) {
            flags = on ? flags | flag : flags & ~flag;
        }
    }
}
