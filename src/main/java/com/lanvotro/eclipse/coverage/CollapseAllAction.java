/*
 * A JFace action that collapses every node of a coverage summary view's tree viewer when run. Its
 * label and tooltip come from text decoded once, when the class loads.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.jface.action.Action;

public class CollapseAllAction extends Action {
/**
 * Index 0 is the label and index 1 the tooltip, both set in the constructor; they are decoded
 * during static initialization, before any instance exists.
 */
private static String[] strings = {decodeString(decodeChars("")),decodeString(decodeChars("")),
	};
	
	private final CoverageSummaryView view;

	public CollapseAllAction(CoverageSummaryView view) {
		super();
		this.view = view;
		setText(strings[0]);
		setToolTipText(strings[1]);
	}
	
	public void run() {
		// The viewer is reached through a static accessor on the view, so this action holds no
		// viewer reference of its own.
		CoverageSummaryView.getViewer(view).collapseAll();
	}
	
	private static char[] decodeChars(String encoded)
      {
          char[] store = encoded.toCharArray();
          if (store.length == 1)
          {
              store[0] ^= '\f';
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
              // The key repeats every five characters, so index 6 uses the case-1 key and index 9
              // the default key.
              switch (i%5)
              {
                  case 0: keyChar = 'D'; break;
                  case 1: keyChar = 0x1A; break;
                  case 2: keyChar = '3'; break;
                  case 3: keyChar = 'p'; break;
                  default: keyChar = '\f';
              }
              store[i] ^= keyChar;
          }
          return (new String(store)).intern();
      }

  }
