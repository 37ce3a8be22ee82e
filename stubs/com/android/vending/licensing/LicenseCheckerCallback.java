// Stand-in for the licensing library's callback interface: the library is served by no registry
// here. Only the members this app calls are present.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow();

    void dontAllow();

    void applicationError(ApplicationErrorCode errorCode);

    /** Errors the checker can report instead of an answer. */
    enum ApplicationErrorCode {
        NOT_MARKET_MANAGED,
        CHECK_IN_PROGRESS,
        MISSING_PERMISSION
    }
}
