/*
 * Validates text entered in an input dialog as a relative path. An empty entry gets one error
 * message, an absolute or device-qualified path gets another, and anything else is accepted.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IInputValidator;

class PathInputValidator implements IInputValidator {
    private static String[] strings = {decodeString(decodeChars("")),decodeString(decodeChars("")),
    		};

    private final ExclusionPatternsEditor holder ;

    PathInputValidator( ExclusionPatternsEditor holder )
    {
      this.holder = holder;
    }

    /*
     * @see IInputValidator#isValid(String)
     */
    public String isValid( String newText )
    {
      // Empty input is rejected before any Path is built.
      if ( newText.length() == 0 ){
      	return strings[1];
      }
      
      IPath newPath = new Path(newText);

      // A path can be relative yet still carry a device, so the device check rejects what
      // isAbsolute alone would accept.
      if ( newPath.isAbsolute() || newPath.getDevice() != null ){
      	return strings[0];
      }

      // Null tells the dialog that the input is valid.
      return null;
    }
    private static char[] decodeChars(String encoded)
    {
        char[] store = encoded.toCharArray();
        if (store.length == 1)
        {
            store[0] ^= 'Q';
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
            // Case 3 and the default share one key, so positions 3 and 4 of each group of five are
            // XORed alike.
            switch (i%5)
            {
                case 0: keyChar = 'S'; break;
                case 1: keyChar = '['; break;
                case 2: keyChar = 'L'; break;
                case 3: keyChar = 0x51; break;
                default: keyChar = 0x51;
            }
            store[i] ^= keyChar;
        }
        return (new String(store)).intern();
    }

  }
