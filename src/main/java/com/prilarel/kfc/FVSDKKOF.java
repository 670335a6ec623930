/*
 * Lazily creates and returns one shared FVSDKKOF, which inherits all behaviour from FVSDKKOFBase.
 */
package com.prilarel.kfc;

public class FVSDKKOF extends FVSDKKOFBase {
  private static FVSDKKOF instance;

  public static FVSDKKOF getInstance() {
    if (instance == null) {
      instance = new FVSDKKOF();
    }
    return instance;
  }
  
}
