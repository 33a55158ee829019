/*
 * Takes the account bean from an Rx stream. When both the bean and the holder are present, it
 * initialises the holder's engine manager with a fresh token, the device software version, and the
 * bean's host, app id and key. A null bean or an error only logs a failure, and completion does
 * nothing.
 */
package app.asr;

import app.util.Logger;
import asr.support.AsrUtils;
import com.brirevan.asr.net.bean.VivoAsrAccountBean;
import com.brirevan.utils.encode.TokenGenerator;

import rx.Subscriber;

/**
 * Subscriber that initialises the vivo asr manager once the account is fetched.
 */
public final class AccountSubscriber extends Subscriber<VivoAsrAccountBean> {

    public final VivoAsrEngine.VivoServiceHolder holder;

    public AccountSubscriber(VivoAsrEngine.VivoServiceHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onNext(VivoAsrAccountBean bean) {
        // A null holder skips both the init and the failure log below.
        if (bean != null && holder != null) {
            String token = TokenGenerator.generate();
            // When the system property is missing the version is "1.0.0". The third init argument
            // is also a fixed "1.0.0".
            String versionNo = Logger.getSystemProperty("ro.product.current.softversion", "1.0.0");
            holder.engine.asrManager.init(token, versionNo, "1.0.0", bean.getWsHost(), bean.getAppId(), bean.getApiKey());
            return;
        }

        if (holder != null) {
            AsrUtils.logError("VivoAsrSerImpl", "Get vivo asr account fail.");
        }
    }

    @Override
    public void onError(Throwable e) {
        if (holder != null) {
            AsrUtils.logError("VivoAsrSerImpl", "Get vivo asr account fail.");
        }
    }

    @Override
    public void onCompleted() {
    }

}
