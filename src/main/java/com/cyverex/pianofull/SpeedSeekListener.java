/*
 * Shows the seek bar's value as a speed multiplier in main.speedLabel, prefixed with the given
 * name.
 */
package com.cyverex.pianofull;

import android.widget.SeekBar;

final class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
	
	private Main main;
    private final String name;
    
	SpeedSeekListener(final Main main, final String name) {
		this.main = main;
	    this.name = name;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
	    // Adds 50 and divides by 100, shown to two decimals: progress 0 gives "x 0.50", 50 gives
	    // "x 1.00", 150 gives "x 2.00".
	    main.speedLabel.setText(name + " x " + String.format("%.2f", (float) ((progress + 50) / 100.0)));
	}
	
	@Override
	public final void onStartTrackingTouch(final SeekBar bar) {}
	
	@Override
	public final void onStopTrackingTouch(final SeekBar bar) {}
}
