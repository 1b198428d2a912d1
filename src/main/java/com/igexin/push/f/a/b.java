/*
 * Abstract class holding a constructor string, a settable byte array, a stream and a long, each
 * behind a getter; a byte-array callback sets f_3 from two fixed bytes.
 */
package com.igexin.push.f.a;

import com.igexin.b.a.d.a_2;

import java.io.InputStream;

public abstract class b extends a_2 {
    String b;
    public boolean f_3;

    byte[] c_3;

    InputStream d;

    long e_91;

    public b(String value) {
        this.b = value;
    }

    /**
     * Does nothing on an error, so f_3 keeps its previous value.
     */
    public void a(Exception error) {

    }

    public void a(byte[] bytes) {
        // Cleared first so f_3 reflects only the latest array; null or shorter input leaves it
        // false.
        f_3 = false;
        if(bytes != null){
            if(bytes.length >= 7){
                // bytes 5 and 6 must read "ok"
                if(bytes[5] == 111 && bytes[6] == 'k'){
                    f_3 = true;
                }
            }
        }
    }

    public void b(byte[] bytes) {
        this.c_3 = bytes;
    }

    public String c() {
        return b;
    }

    public byte[] d() {
        return c_3;
    }

    public InputStream e() {
        return d;
    }

    public long f() {
        return e_91;
    }

}
