/*
 * Callback that receives a single String value through onValue.
 */
package com.cyverex.pianofull;

public interface StringCallback {
  void onValue(String value);
}
