/*
 * Checks that each one-argument call of a on a fresh instance stores its argument in its own
 * field. The string goes to a, and the five anonymous instances go to f, e, d, c and b in call
 * order. All are compared by reference with assertSame.
 */
package com.startapp.android.publish.video.b;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class aTest {
    @Test
    public void eachSetterKeepsItsValue() {
        a holder = new a() {
        };
        c.a first = new c.a() {
        };
        c.b second = new c.b() {
        };
        c.c_2 third = new c.c_2() {
        };
        c.d fourth = new c.d() {
        };
        c.e fifth = new c.e() {
        };

        holder.a("url");
        holder.a(first);
        holder.a(second);
        holder.a(third);
        holder.a(fourth);
        holder.a(fifth);

        assertSame("url", holder.a);
        assertSame(first, holder.f);
        assertSame(second, holder.e);
        assertSame(third, holder.d);
        assertSame(fourth, holder.c);
        assertSame(fifth, holder.b);
    }
}
