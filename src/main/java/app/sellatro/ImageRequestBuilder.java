/*
 * Subclass of Glide's RequestBuilder whose overrides delegate to the inherited methods and cast
 * the result back to ImageRequestBuilder, so chained calls keep this type. ImageRequestManager
 * creates it in j. A few overrides map onto a differently named inherited method: the load
 * variants and K use L, a uses D_2, and c_5 and clone use F_2.
 */
package app.sellatro;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

public final class ImageRequestBuilder<TranscodeType> extends RequestBuilder {
    /**
     * Passes its arguments straight to the RequestBuilder constructor; ImageRequestManager
     * supplies its inherited a and b fields, with itself as the manager.
     */
    public ImageRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final RequestBuilder load(File model) {
        // Each load overload and K hand the model to the same L call, so a File, a String and a
        // w0.a_2 value all go through one path.
        return (ImageRequestBuilder) L(model);
    }

    @Override
    public final RequestBuilder load(String model) {
        return (ImageRequestBuilder) L(model);
    }

    @Override
    public final RequestBuilder K(w0.a_2 thumb) {
        return (ImageRequestBuilder) L(thumb);
    }

    @Override
    public final o1.a_2 x(g1.f_2 target) {
        return (ImageRequestBuilder) A(target, true);
    }

    @Override
    public final RequestBuilder D_2(o1.a_2 options) {
        return (ImageRequestBuilder) super.D_2(options);
    }

    @Override
    public final RequestBuilder F_2() {
        return (ImageRequestBuilder) super.F_2();
    }

    @Override
    public final RequestBuilder C(o1.f_2 requestListener) {
        return (ImageRequestBuilder) super.C(requestListener);
    }

    @Override
    public final o1.a_2 B() {
        return (ImageRequestBuilder) super.B();
    }

    @Override
    public final o1.a_2 a(o1.a_2 options) {
        // Options go through D_2, the same path as the override above, rather than the inherited
        // a.
        return (ImageRequestBuilder) super.D_2(options);
    }

    @Override
    public final o1.a_2 c_5() {
        return (ImageRequestBuilder) super.F_2();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // clone returns whatever F_2 returns, the same as c_5 above.
        return (ImageRequestBuilder) super.F_2();
    }

    @Override
    public final o1.a_2 d(Class decodeClass) {
        return (ImageRequestBuilder) super.d(decodeClass);
    }

    @Override
    public final o1.a_2 e(z0.l_2 strategy) {
        return (ImageRequestBuilder) super.e(strategy);
    }

    @Override
    public final o1.a_2 f(g1.l_2 transformation) {
        return (ImageRequestBuilder) super.f(transformation);
    }

    @Override
    public final o1.a_2 g() {
        return (ImageRequestBuilder) super.g();
    }

    @Override
    public final o1.a_2 h() {
        return (ImageRequestBuilder) super.h();
    }

    @Override
    public final o1.a_2 l() {
        return (ImageRequestBuilder) super.l();
    }

    @Override
    public final o1.a_2 n() {
        return (ImageRequestBuilder) super.n();
    }

    @Override
    public final o1.a_2 o() {
        return (ImageRequestBuilder) super.o();
    }

    @Override
    public final o1.a_2 q(int overrideWidth, int overrideHeight) {
        return (ImageRequestBuilder) super.q(overrideWidth, overrideHeight);
    }

    @Override
    public final o1.a_2 r() {
        return (ImageRequestBuilder) super.r();
    }

    @Override
    public final o1.a_2 u(x0.g_2 option, Object value) {
        return (ImageRequestBuilder) super.u(option, value);
    }

    @Override
    public final o1.a_2 v(r1.b_2 resourceTransformation) {
        return (ImageRequestBuilder) super.v(resourceTransformation);
    }

    @Override
    public final o1.a_2 w() {
        return (ImageRequestBuilder) super.w();
    }

    @Override
    public final o1.a_2 k() {
        // Unlike the other overrides, k sets the inherited flag u on this builder and returns it
        // without calling the superclass.
        u = true;
        return this;
    }
}
