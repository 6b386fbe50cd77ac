package com.lanvotro.eclipse.coverage;

import org.eclipse.jface.action.Action;

public class ExpandAllAction extends Action {
private static String[] strings = {decodeString(decodeChars("")),decodeString(decodeChars(""))
	};
	private final CoverageSummaryView view;

	public ExpandAllAction(CoverageSummaryView view) {
		super();
		this.view = view;
		setText(strings[1]);
		setToolTipText(strings[0]);
	}
	
	public void run() {
		CoverageSummaryView.getViewer(view).expandAll();
	}
	
	private static char[] decodeChars(String encoded)
        {
            char[] store = encoded.toCharArray();
            if (store.length == 1)
            {
                store[0] ^= '\u0001';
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
                switch (i%5)
                {
                    case 0: keyChar = 0x0E; break;
                    case 1: keyChar = 0x1D; break;
                    case 2: keyChar = '\f'; break;
                    case 3: keyChar = 'A'; break;
                    default: keyChar = '\u0001';
                }
                store[i] ^= keyChar;
            }
            return (new String(store)).intern();
        }

  }
