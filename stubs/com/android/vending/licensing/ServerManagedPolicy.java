// Stand-in for the licensing library's policy: the library is served by no registry here. The
// stand-in checker always refuses, so this policy decides nothing.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
