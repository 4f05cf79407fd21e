/*
 * Stand-in for the StartApp video SDK's listener holder interface, which no registry serves here:
 * the six a(...) setters that the project's class a implements, and the listener types they take.
 */
package com.startapp.android.publish.video.b;

public interface c {
    interface a {
    }

    interface b {
    }

    interface c_2 {
    }

    interface d {
    }

    interface e {
    }

    void a(String value);

    void a(e value);

    void a(d value);

    void a(c_2 value);

    void a(b value);

    void a(a value);
}
