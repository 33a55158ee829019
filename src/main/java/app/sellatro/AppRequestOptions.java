/*
 * Subclass of o1.g_2 whose overrides each call the inherited method and cast the result to
 * AppRequestOptions, so a chain of option calls keeps this type. ImageRequestManager wraps
 * incoming options in it before storing them. Only k differs, setting u itself instead of
 * delegating.
 */
package app.sellatro;

import z0.l_2;

public final class AppRequestOptions extends o1.g_2 {

    @Override
    public final o1.a_2 x(g1.f_2 target) {
        // Goes through A with true rather than the inherited x; the cast succeeds only if A
        // returns an AppRequestOptions at runtime, as it does when A returns this.
        return (AppRequestOptions) A(target, true);
    }

    @Override
    public final o1.a_2 B() {
        return (AppRequestOptions) super.B();
    }

    @Override
    public final AppRequestOptions a(o1.a_2<?> options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public final o1.a_2 b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public final o1.a_2 c_5() {
        return (AppRequestOptions) super.c_5();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // clone delegates to c_5 rather than Object.clone, so it yields whatever c_5 yields, cast
        // to this type.
        return (AppRequestOptions) super.c_5();
    }

    @Override
    public final o1.a_2 d(Class decodeClass) {
        return (AppRequestOptions) super.d(decodeClass);
    }

    @Override
    public final o1.a_2 e(l_2 strategy) {
        return (AppRequestOptions) super.e(strategy);
    }

    @Override
    public final o1.a_2 f(g1.l_2 transformation) {
        return (AppRequestOptions) super.f(transformation);
    }

    @Override
    public final o1.a_2 l() {
        return (AppRequestOptions) super.l();
    }

    @Override
    public final o1.a_2 n() {
        return (AppRequestOptions) super.n();
    }

    @Override
    public final o1.a_2 o() {
        return (AppRequestOptions) super.o();
    }

    @Override
    public final o1.a_2 q(int overrideWidth, int overrideHeight) {
        return (AppRequestOptions) super.q(overrideWidth, overrideHeight);
    }

    @Override
    public final o1.a_2 r() {
        return (AppRequestOptions) super.r();
    }

    @Override
    public final o1.a_2 u(x0.g_2 option, Object value) {
        return (AppRequestOptions) super.u(option, value);
    }

    @Override
    public final o1.a_2 v(r1.b_2 resourceTransformation) {
        return (AppRequestOptions) super.v(resourceTransformation);
    }

    @Override
    public final o1.a_2 w() {
        return (AppRequestOptions) super.w();
    }

    @Override
    public final o1.a_2 k() {
        // Sets the flag u directly on this instance and returns it without calling the inherited
        // k.
        u = true;
        return this;
    }
}
