/*
 * Holds one source line's number, a flag, and an ordered list of hit counts that grows through
 * addHit and is read back as a fresh int array.
 */
package com.lanvotro.eclipse.coverage;

import java.util.ArrayList;
import java.util.List;

/**
 * A line that carries coverage information
 */
public class CoverageLine
{
  private final int lineNumber;
  private boolean flagged = false;
  private List hits = new ArrayList();
  
  public static final int KIND_ONE = 1;
  public static final int KIND_TWO = 2;
  public static final int KIND_THREE = 3;
  
  public CoverageLine(int ln) {
    this.lineNumber = ln;
  }
  
  public int getLineNumber() {
    return lineNumber;  
  }
  
  /**
   * Copies the boxed counts into a new array in insertion order; an empty list yields a
   * zero-length array, and changing the result does not affect this line.
   */
  public int[] getHits(){
    int [] out = new int[hits.size()];
    for(int i = 0; i < hits.size(); i++)
      out[i] = ((Integer)hits.get(i)).intValue();
    
    return out;
  }
  
  public void addHit(int count) {
    hits.add(new Integer(count));
  }
  
  public void setFlagged(boolean flag) {
    this.flagged = flag;  
  }
  
  public boolean isFlagged() {
    return flagged;  
  }
}
