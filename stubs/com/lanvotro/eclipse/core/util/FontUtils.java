// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available).
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class FontUtils {
    /** A new font like the given one in the given SWT style; the caller disposes it. */
    public static Font createStyledFont(Font font, int style) {
        FontData[] data = font.getFontData();
        for (int i = 0; i < data.length; i++) {
            data[i].setStyle(style);
        }
        return new Font(font.getDevice(), data);
    }
}
