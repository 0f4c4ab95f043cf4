/*
 * Routes a request either to the supplied component or to the wrapped kl1. It also remembers the
 * last component passed in, which c() returns.
 */
package com.google.android.gms.internal.ads;

public final class ll1 implements ul1 {

    private final ul1 a;
    private fj0 b;

    public ll1(kl1 delegate) {
        this.a = delegate;
    }

    @Override
    public final v12 a(vl1 request, tl1 options) {
        return b(request, options, null);
    }

    /**
     * Synchronized so that storing the component and reading it back in c() see one consistent
     * value. When request.a is set, the result comes from the component's builder and kl1 is
     * skipped.
     */
    public final synchronized v12 b(vl1 request, tl1 options, fj0 component) {
        this.b = component;

        if (request.a != null) {
            bi0 builder = component.a();
            return builder.i(builder.k(q12.f(request.a)));
        }

        return ((kl1) this.a).b(request, options, component);
    }

    @Override
    public final synchronized Object c() {
        return this.b;
    }
}
