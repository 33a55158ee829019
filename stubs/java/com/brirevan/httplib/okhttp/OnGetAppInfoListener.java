package com.brirevan.httplib.okhttp;

import com.brirevan.httplib.bean.AppInfo;

/**
 * Stand-in for the maker's platform http library (com.brirevan.httplib): the app hands its
 * {@link AppInfo} to the library through this listener, asked once per request.
 */
public interface OnGetAppInfoListener {
    AppInfo getAppInfo();
}
