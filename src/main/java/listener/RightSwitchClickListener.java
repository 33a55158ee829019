/*
 * Turns a click on a RightSwitchItem's click area into a toggle of its switch.
 */
package listener;

import android.view.View;

import com.brirevan.ui.widget.item.clickScale.RightSwitchItem;

/**
 * Click on the click area of a RightSwitchItem: flips its switch (which then tells the switch's
 * listener).
 */
public final class RightSwitchClickListener implements View.OnClickListener {
    public final RightSwitchItem item;

    public RightSwitchClickListener(RightSwitchItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Flips the current checked state, so repeated taps alternate on and off.
        item.switchButton.setChecked(!item.switchButton.isChecked());
    }
}
