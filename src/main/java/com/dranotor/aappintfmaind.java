/*
 * Creates a dinatefo and a Placeholder on construction; saeptpintf_main has an empty body.
 */
package com.dranotor;

import android.app.Activity;
import android.content.Context;

public class aappintfmaind
{
dinatefo indfo = new dinatefo();
Placeholder placeholder = new Placeholder();
private Activity pact;

public void saeptpintf_main(Context ctx)
{
}
}
