/*
 * Stand-in for an internal base class of the Getui push SDK (obfuscated name a_2), which the
 * vendored com.igexin.push.f.a.b extends: a request that the SDK's network layer fills and answers.
 * Only the hooks b implements are declared.
 */
package com.igexin.b.a.d;

import java.io.InputStream;

public abstract class a_2 {

    /** The request failed. */
    public abstract void a(Exception error);

    /** The response body arrived. */
    public abstract void a(byte[] bytes);

    /** Sets the request body. */
    public abstract void b(byte[] bytes);

    /** The request's address. */
    public abstract String c();

    /** The request body. */
    public abstract byte[] d();

    /** The request body as a stream. */
    public abstract InputStream e();

    /** The length of the stream's body. */
    public abstract long f();
}
