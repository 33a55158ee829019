/*
 * One object that serves as several unrelated callbacks, each reading payload as a different type.
 * It can act as a number picker listener that records the selected index on an activity, or as an
 * app-info provider copied from the default account instance. It can also be an error action that
 * raises a shared flag, or a Func1 whose kind picks between parsing the emoji keyboard layout and
 * wrapping a string as a group keyword. The caller must pass the payload type that matches the
 * method that will be called, because a mismatched cast throws ClassCastException.
 */
package app.asr;

import app.ime.serve.EmojiServeImpl;
import app.util.Logger;
import app.sellatro.AudioFocusUtil;
import com.brirevan.httplib.bean.AppInfo;
import com.brirevan.httplib.okhttp.OnGetAppInfoListener;
import com.brirevan.system.account.AppInfoImpl;
import com.brirevan.ui.widget.numberpicker.view.NumberPickerView;
import com.brirevan.xtcime.R;
import com.brirevan.xtcime.XtcImeApp;
import com.brirevan.xtcime.activity.AiTranslateTargetActivity;
import com.brirevan.xtcime.bean.AllRecommendKeyword;
import com.brirevan.xtcime.bean.EmojiBean;
import com.brirevan.xtcime.bean.RecommendKeyword;
import com.brirevan.xtcime.view.KeyboardLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Func1;

/**
 * Callback shared by several call sites; {@code kind} selects what {@link #call(Object)} does.
 */
public final class SwitchedCallback implements OnGetAppInfoListener, NumberPickerView.OnValueChangedListener,
        Func1, AudioFocusUtil.AudioFocusCallback {

    /**
     * Read only by call(Object): 3 selects emoji parsing, and any other value selects the keyword
     * mapping.
     */
    public final int kind;
    public final Object payload;

    public SwitchedCallback(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public void onValueChanged(int oldVal, int newVal) {
        AiTranslateTargetActivity activity = (AiTranslateTargetActivity) payload;
        Logger.debug("AiTranslateTargetActivity", "onValueChanged oldValue:" + oldVal + ", newValue:" + newVal);
        activity.selectedIndex = newVal;
    }

    @Override
    public AppInfo getAppInfo() {
        XtcImeApp app = (XtcImeApp) payload;
        AppInfoImpl defaultInstance = AppInfoImpl.getDefaultInstance(app.getApplicationContext());
        AppInfo info = new AppInfo();
        info.setEncSwitch(defaultInstance.getEncSwitch());
        info.setGrey(defaultInstance.getGrey());
        info.setRsaPublicKey(defaultInstance.getRsaPublicKey());
        info.setVersion(defaultInstance.getVersion());
        return info;
    }

    public void call(Throwable e) {
        // The payload must be an AtomicBoolean here. The error itself is ignored; only the flag is
        // raised.
        AtomicBoolean sharedState = (AtomicBoolean) payload;
        sharedState.set(true);
    }

    @Override
    public Object call(Object object) {
        switch (kind) {
            case 3:
                EmojiServeImpl service = (EmojiServeImpl) payload;
                ArrayList items = new KeyboardLayout(service.context, R.xml.emoji).layout;

                ArrayList results = new ArrayList();

                if (items != null && !items.isEmpty()) {
                    Iterator itr = items.iterator();
                    while (itr.hasNext()) {
                        KeyboardLayout.Item node = (KeyboardLayout.Item) itr.next();

                        // Skip keys without codes.
                        if (node.codes == null) {
                            continue;
                        }

                        EmojiBean item = new EmojiBean();
                        // Only the first code of each key is used, as its decimal string. For
                        // example, a key whose first code is 128512 gets the unicode "128512".
                        item.setUnicode(String.valueOf(node.codes[0]));
                        item.setHtmlCode(node.label.toString());
                        results.add(item);
                    }
                }

                return results;

            default:
                AllRecommendKeyword group = (AllRecommendKeyword) payload;
                // The argument becomes the keyword text, tagged with the payload group's id.
                return new RecommendKeyword(group.getGroupId(), (String) object);
        }
    }
}
