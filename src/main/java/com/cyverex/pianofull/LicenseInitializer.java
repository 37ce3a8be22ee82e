/*
 * Resets Main's licenseChecked flag and creates a LicenseCallback bound to main. It then builds
 * main.licenseChecker around a ServerManagedPolicy keyed by the package name and the device's
 * ANDROID_ID, and calls main.checkLicense.
 */
package com.cyverex.pianofull;

import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.ServerManagedPolicy;
import com.android.vending.licensing.s;

final class LicenseInitializer implements Runnable {
	
	private Main main;
    
	LicenseInitializer(final Main main) {
		this.main = main;
	}
	
	@Override
	public final void run() {
	    // Cleared before the new checker exists, so no earlier result stands while this check is
	    // set up.
	    main.licenseChecked = false;
	    
	    /* Initialize the LicenseCheckerCallback. */
	    main.licenseCallback = new LicenseCallback(main);
	    // Placeholder salt and public key
	    main.licenseChecker = new s("LC", main, new ServerManagedPolicy(main,
                new AESObfuscator(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, main.getPackageName(),
                        Settings.Secure.getString(main.getContentResolver(), Settings.Secure.ANDROID_ID)
                    )
            ), "YOUR_BASE64_PUBLIC_KEY");
	    
	    // Called last, so licenseCallback and licenseChecker are both assigned before checkLicense
	    // runs.
	    main.checkLicense();
	}
}
