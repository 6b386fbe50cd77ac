/*
 * Builds the hover text shown for a line of the coverage ruler. A message set on the ruler
 * overrides everything. Otherwise the line's label and its coverage entries are rendered into
 * short text blocks, with branch entries taken in consecutive pairs. The blocks go to TextBuilder,
 * the first as a summary and the rest as escaped detail blocks. A line with no label gets no hover
 * when it has no coverage data, no entries or no line color.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.coverage.CoverageEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;

class CoverageAnnotationHover implements IAnnotationHover
  {
  /**
   * Decoded once at class load; indexes 0 and 2 prefix single counts, and 1, 3, 4 and 5 frame a
   * branch pair.
   */
  private static String[] strings = {decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))};
  
    /** Ruler supplying the coverage data shown in the hover. */
    private final CoverageRuler ruler;

    /**
     * Constructs the annotation hover with the given <code>CoverageRuler</code>.
     */
    CoverageAnnotationHover( CoverageRuler ruler )
      {
      this.ruler = ruler;
      }

    /**
     * Returns the text to be displayed at the given line.
     * @return String
     */
    public String getHoverInfo( ISourceViewer viewer, int lineNumber )
      {
      // A ruler-wide message wins over per-line data and is returned without formatting.
      if ( ruler.getMessage() != null )
        return ruler.getMessage();
 
      String annotationMessage = ruler.getLineLabel(lineNumber);
      if ( annotationMessage == null )
        {
        // These range and data checks apply only when the line has no label.
        if ( ruler.getLineCoverages() == null ||
          lineNumber < 0 || lineNumber >= ruler.getLineCoverages().length ||
          ruler.getLineCoverages()[lineNumber].getEntries().isEmpty() ||
           ruler.getLineColor(lineNumber) == null )
          return null;
        }

      // Build the text to display.
      int branchIds = 0;
      StringBuffer buf = new StringBuffer();
      List strBlocks = new ArrayList();
      Iterator iter = ruler.getLineCoverages()[lineNumber].getEntries().iterator();
      if ( annotationMessage != null )
        {
        buf.append(annotationMessage);
        }
      while ( iter.hasNext() )
        {
        // The current text is flushed as its own block once it exceeds six characters, checked
        // before each entry. So a label longer than that becomes the first (summary) block, and
        // later entries start new blocks.
        if ( buf.length() > 6 )
          {
          strBlocks.add(buf.toString());
          buf.setLength(0);
          }
        CoverageEntry cov = (CoverageEntry) iter.next();
        switch ( cov.getKind() )
          {
          case 0:
            buf.append(strings[0] + cov.getCount() + "");
            break;
          // The kind-1 entry's partner must follow it, or next() throws NoSuchElementException,
          // and the partner's count is shown first. E.g. counts 3 here and 5 next give branch 1 as
          // 5, then 3, total 8.
          case 1:
            // The paired entry is consumed together with this one.
            CoverageEntry trueCov_SHORT_THEN_BRANCH = (CoverageEntry) iter.next();
            buf.append(strings[1]).append(++branchIds).append(strings[3]).append(trueCov_SHORT_THEN_BRANCH.getCount());
            buf.append(strings[5]).append(cov.getCount());
            buf.append(strings[4]).append(cov.getCount() + trueCov_SHORT_THEN_BRANCH.getCount()).append(')');
            break;
          // Same pairing as kind 1, but this entry's count is shown first; branchIds numbers the
          // pairs 1, 2, ... within this hover.
          case 2:
            // The paired entry is consumed together with this one.
            CoverageEntry falseCov_BRANCH_THEN_SHORT = (CoverageEntry) iter.next();
            buf.append(strings[1]).append(++branchIds).append(strings[3]).append(cov.getCount());
            buf.append(strings[5]).append(falseCov_BRANCH_THEN_SHORT.getCount());
            buf.append(strings[4]).append(cov.getCount() + falseCov_BRANCH_THEN_SHORT.getCount()).append(')');
            break;
          default:
            buf.append(strings[2]).append(cov.getCount());
            break;
          }
        }
        // If the final buffer is only whitespace, null is returned and no hover text is shown.
        if (buf.toString().trim().length() >0)
        {
        strBlocks.add(buf.toString());
        return buildHoverText(strBlocks);
        }
      else
        {
        return null;
        }
      }

    /**
     * Builds a Hover Text string from the given String blocks.
     * @param strBlocks are the blocks to be displayed.
     * @return String
     */
    private String buildHoverText( List strBlocks )
      {
      // Validate the collection.
      Iterator iter = strBlocks.iterator();
      // An empty list yields null; getHoverInfo always adds at least one block before calling.
      if ( ! iter.hasNext() )
        return null;

      // Build the text, first block as a summary, rest as blocks of detail.
      StringBuffer buffer = new StringBuffer();
      // Order matters: a break, the summary text, the detail blocks between the open and close
      // markers, then the end marker.
      TextBuilder.appendBreak(buffer);
      TextBuilder.appendText(buffer, TextBuilder.escapeAngleBrackets((String) iter.next()));
      TextBuilder.appendOpen(buffer);
      while ( iter.hasNext() )
        TextBuilder.appendBlock(buffer, TextBuilder.escapeAngleBrackets((String) iter.next()));
      TextBuilder.appendClose(buffer);
      TextBuilder.appendEnd(buffer);
      return buffer.toString();
      }
      private static char[] decodeChars(String encoded)
      {
          char[] store = encoded.toCharArray();
          if (store.length == 1)
          {
              store[0] ^= '@';
              return store;
          }
          return store;
      }

      private static String decodeString(char[] store)
      {
          int len = store.length;
          for (int i=0; i<len; i++)
          {
              int keyChar;
              // The key repeats every five characters, so index 7 uses the case-2 key.
              switch (i%5)
              {
                  case 0: keyChar = '4'; break;
                  case 1: keyChar = 'S'; break;
                  case 2: keyChar = 0x0B; break;
                  case 3: keyChar = 0x04; break;
                  default: keyChar = '@';
              }
              store[i] ^= keyChar;
          }
          return (new String(store)).intern();
      }

  }
