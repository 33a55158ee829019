/*
 * Makes the input method service's own requests to show or hide itself take effect under
 * Robolectric: each request calls straight into the real service's showWindow(true) or hideWindow,
 * with the flags ignored, so a keyboard closing itself really hides its window.
 */
package com.brirevan.xtcime;

import android.inputmethodservice.InputMethodService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

/**
 * The input-method framework's answer to the service's own requests, which Robolectric does not give:
 * requestShowSelf shows the keyboard window, requestHideSelf hides it (registered in robolectric.properties).
 */
@Implements(InputMethodService.class)
public class ImeFrameworkShadow extends ShadowService {
    @RealObject
    private InputMethodService ime;

    @Implementation
    public void requestShowSelf(int flags) {
        ime.showWindow(true);
    }

    @Implementation
    public void requestHideSelf(int flags) {
        ime.hideWindow();
    }
}
