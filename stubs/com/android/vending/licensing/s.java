// Stand-in for the licensing library's licence checker: the library is served by no registry
// here and its licence server cannot be reached. This stand-in always refuses: every check
// answers dontAllow() on the calling thread.
package com.android.vending.licensing;

import android.content.Context;

public class s {

    public s(String tag, Context context, ServerManagedPolicy policy, String publicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow();
    }
}
