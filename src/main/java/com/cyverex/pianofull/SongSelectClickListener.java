/*
 * Turns a clicked child in the tone list into a flat tone index and loads that tone into the
 * active keyboard. It then shows the tone's name and closes the list panel.
 */
package com.cyverex.pianofull;

import android.view.View;
import android.widget.ExpandableListView;

/** Handles the click event when the user selects an item in the 
list panel. */
final class SongSelectClickListener 
implements ExpandableListView.OnChildClickListener {
  SongSelectClickListener(Main main) {
    this.main = main;
  }
  
  @Override
  public final boolean onChildClick(ExpandableListView parent, View v, 
      int groupPosition, int childPosition, long id) {
    // The groupEnds value acts as the flat start offset of the group's children. For example, an
    // offset of 10 with child 3 gives index 13.
    int index = main.toneList.groupEnds[groupPosition] + childPosition;
    if (main.useNewKeyboard == false) {
      main.oldKeyboardContainer.keyboard.loadToneSet(index, false);
    } else {
      main.keyboardContainer.keyboard.playTone(index, false);
    }
    main.toneNameView.setText(main.toneList.childNames[index]);
    main.toneList.setListVisible(View.INVISIBLE);
    // The menu key only opens the panel while listOpen is false, so clearing it lets the list
    // reopen.
    main.listOpen = false;
    // Returning true marks the click as handled.
    return true;
  }
  
  private Main main;
}
