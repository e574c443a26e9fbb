/*
 * On every progress change, whether from the user or from code, rewrites the hint text with the
 * frame_delay string and the delay that MakeGifActivity reports. The tracking callbacks do
 * nothing.
 */
package unnamed;

import android.widget.SeekBar;

import com.app.superphotoframer.R;
import com.app.superphotoframer.activity.MakeGifActivity;

/** Shows the frame delay that the seek bar sets. */
public class DelaySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final MakeGifActivity activity;

    public DelaySeekBarListener(MakeGifActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The shown value comes from getFrameDelay rather than the progress argument, so the
        // mapping from progress to delay is kept in MakeGifActivity.
        MakeGifActivity.getHintText(activity).setText(
                activity.getString(R.string.frame_delay, MakeGifActivity.getFrameDelay(activity)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
