/*
 * Runnable that sets the practice renderer's play button back to the play icon. Because it changes
 * a view, it has to run on the UI thread.
 */
package com.cyverex.pianofull;

import com.ysminiapkliusix.qwgq.R;

final class PlayIconRunnable
implements Runnable {
  
  private PracticeRenderer playerViewHolder;
  
  PlayIconRunnable(final PracticeRenderer playerViewHolder ) {
    this.playerViewHolder = playerViewHolder;
  }

  @Override
  public final void run() {
    playerViewHolder.playButton.setImageResource(R.drawable.play);
  }
}
