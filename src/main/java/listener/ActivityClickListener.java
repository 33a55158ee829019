/*
 * Serves two kinds of click with one listener class, picking the behavior by an integer type fixed
 * at construction. The owner object is cast to the class that type expects.
 */
package listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.brirevan.xtcime.activity.AiTranslateTargetActivity;
import com.brirevan.xtcime.view.RightTextIconItem;

/**
 * Click handler by type. Type 0 (owner an AiTranslateTargetActivity): the confirm button stores the
 * picked target language index, returns RESULT_OK and closes the screen. Type 1 (owner a
 * RightTextIconItem): a tap on the row's content is handed to the listener set on the row.
 */
public final class ActivityClickListener implements View.OnClickListener {
    /**
     * Must be an instance of the class its type expects; any other object makes the cast in
     * onClick throw ClassCastException.
     */
    public final Object owner;
    public final int type;

    public ActivityClickListener(Object owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        switch (type) {
            case 0: {
                AiTranslateTargetActivity activity = (AiTranslateTargetActivity) owner;
                // commit writes the index synchronously, so it is stored before the result is set
                // and the screen closes.
                activity.getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
                        .edit().putInt("ai_trans_target_language_index", activity.selectedIndex).commit();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            }
            case 1: {
                RightTextIconItem item = (RightTextIconItem) owner;
                if (item.clickListener != null) {
                    // The row item, not the tapped view, is passed to the row's listener.
                    item.clickListener.onClick(item);
                }
                break;
            }
            // Any other type ignores the click.
            default:
                break;
        }
    }
}
