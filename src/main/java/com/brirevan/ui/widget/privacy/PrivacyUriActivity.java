/*
 * Shows an image and a warning text. launch puts four extras on an Intent and starts this
 * activity. onCreate first records the image view's layout width and height, then runs a
 * PrivacyCallable built with this activity on the io scheduler. Its result goes to
 * PrivacyBitmapAction on the main thread, and errors go to a Logger. The text comes from the
 * custom_string extra when it is present.
 */
package com.brirevan.ui.widget.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirevan.ui.R;

import app.util.Logger;

import privacy.PrivacyBitmapAction;
import privacy.PrivacyCallable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.internal.operators.OnSubscribeFromCallable;
import rx.internal.util.ActionSubscriber;
import rx.schedulers.Schedulers;

public class PrivacyUriActivity extends Activity {
    public static final int initialValue;
    /**
     * These hold the raw LayoutParams values, so they can be MATCH_PARENT (-1) or WRAP_CONTENT
     * (-2) instead of pixel sizes.
     */
    public int originalHeight;
    public int originalWidth;
    public ImageView bitmapView;
    public TextView textView;

    static {
        initialValue = 0;
    }

    public PrivacyUriActivity() {
        this.originalWidth = 0;
        this.originalHeight = 0;
    }

    public static void launch(Context context, String url, String customString, int urlType, String packageName) {
        Intent intent = new Intent(context, PrivacyUriActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("custom_string", customString);
        intent.putExtra("url_type", urlType);
        intent.putExtra("package_name", packageName);
        context.startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.privacy_layout);
        this.bitmapView = findViewById(R.id.bitmapView);
        this.textView = findViewById(R.id.txt_show);
        // The sizes are read before the background load is subscribed, so they reflect the layout
        // file's values.
        ViewGroup.LayoutParams layoutParams = this.bitmapView.getLayoutParams();
        this.originalWidth = layoutParams.width;
        this.originalHeight = layoutParams.height;
        // Because observeOn is the main thread, PrivacyBitmapAction can touch views directly.
        Observable.fromCallable(new PrivacyCallable(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new PrivacyBitmapAction(this), new Logger());
        String stringExtra = getIntent().getStringExtra("custom_string");
        // A missing extra gives null, and TextUtils.isEmpty treats null like an empty string, so
        // both cases show the default warning.
        if (TextUtils.isEmpty(stringExtra)) {
            this.textView.setText(R.string.privacy_warning);
        } else {
            // The extra goes in as a format argument, so a '%' inside it is printed as text and
            // not read as a format specifier.
            this.textView.setText(String.format(getString(R.string.app_privacy_warning), stringExtra));
        }
    }
}
