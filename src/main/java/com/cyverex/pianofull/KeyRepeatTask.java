package com.cyverex.pianofull;

/**
 * Posts up to scrollAmount scroll steps 5 ms apart and stops as soon as scrolling is cleared.
 */
final class KeyRepeatTask
implements Runnable {
  
  private KeyboardContainerOld keyboardContainer;
  
  KeyRepeatTask(KeyboardContainerOld keyboardContainer) {
    this.keyboardContainer = keyboardContainer;
  }

  @Override
  public final void run() {
    for (int j = 0; keyboardContainer.scrolling
            && j < keyboardContainer.scrollAmount; j++) {
      keyboardContainer.post(
          keyboardContainer.updateTask);
      try {
        Thread.sleep(5L);
      }
      catch (Exception e) {
      }
    }
  }
}
