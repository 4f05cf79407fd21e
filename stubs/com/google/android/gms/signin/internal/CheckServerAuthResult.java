// Stand-in for the sign-in service's class, which is not available here: only what
// CheckServerAuthResultCreator uses.
package com.google.android.gms.signin.internal;

import com.google.android.gms.common.api.Scope;

import java.util.List;

public class CheckServerAuthResult {
    public int a;
    public boolean a_3;
    public List<Scope> a_5;

    public CheckServerAuthResult(int a, boolean a_3, List<Scope> a_5) {
        this.a = a;
        this.a_3 = a_3;
        this.a_5 = a_5;
    }
}
