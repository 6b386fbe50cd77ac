// Plain stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available): what the maker's
// editor support adds is not known from its one caller, so attach keeps the text editors it is given.
package com.lanvotro.eclipse.core.util;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.ui.texteditor.AbstractTextEditor;

public class TextEditorSupport {
    private static final Set<AbstractTextEditor> attached = Collections.newSetFromMap(new WeakHashMap<>());

    public static void attach(AbstractTextEditor editor) {
        attached.add(editor);
    }
}
