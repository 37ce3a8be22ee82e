// Stand-in for the licensing library's obfuscator: the library is served by no registry here.
// The stand-in checker stores nothing, so this does nothing.
package com.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
