/*
 * Orders File objects by name, ignoring letter case.
 */
package com.cyverex.pianofull;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator
implements Comparator {
  
  private FileBrowserDialog songFileSource;

  FileNameComparator(FileBrowserDialog songFileSource) {
    this.songFileSource = songFileSource;
  }

  @Override
  public final int compare(final Object o1, final Object o2) {
    File file1 = (File)o1;
    File file2 = (File)o2;
    // Upper-casing both names puts "apple" before "Banana", although plain string order would put
    // 'B' before 'a'.
    return file1.getName().toUpperCase().compareTo(
        file2.getName().toUpperCase());
  }
}
