/*
 * RequestManager subclass that makes its builders ImageRequestBuilder instances and stores the
 * options it is given as AppRequestOptions.
 */
package app.sellatro;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public final class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final RequestBuilder j(Class resourceClass) {
        // The casts in k, l and n succeed only if the inherited methods return a builder of this
        // class, such as the one created here.
        return new ImageRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public final RequestBuilder k() {
        return (ImageRequestBuilder) super.k();
    }

    @Override
    public final RequestBuilder l() {
        return (ImageRequestBuilder) super.l();
    }

    @Override
    public final RequestBuilder n() {
        return (ImageRequestBuilder) super.n();
    }

    @Override
    public final void q(o1.g_2 requestOptions) {
        // Options of another class are first merged into a new AppRequestOptions, so the value
        // built from them under the lock is an AppRequestOptions.
        if (!(requestOptions instanceof AppRequestOptions)) {
            requestOptions = new AppRequestOptions().a(requestOptions);
        }
        synchronized (this) {
            j = requestOptions.c_5().b();
        }
    }
}
