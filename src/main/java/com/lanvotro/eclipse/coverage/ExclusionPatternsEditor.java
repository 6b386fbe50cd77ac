/*
 * Edits a project's coverage exclusion patterns as a list. Loading and storing go through a
 * DotAgitatorFile rather than a joined string. Loading copies the file's patterns into the list
 * widget, storing collects the list items into a set and writes them back, and restoring defaults
 * resets the file's patterns before reloading. New entries come from an input dialog whose text is
 * checked by a PathInputValidator.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.resources.DotAgitatorFile;
import com.lanvotro.eclipse.core.util.StringListFieldEditor;

import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

public class ExclusionPatternsEditor extends StringListFieldEditor {

    private static final String title;

    static {
        title = decrypt(toXoredChars(""));
    }

    /**
     * Backing store for the patterns: read by doLoad and written by doStore and doLoadDefault.
     */
    DotAgitatorFile coverageFile;
    private IProject project;
    private static String[] texts;

    static {
        texts = new String[4];
        texts[0] = decrypt(toXoredChars(""));
        texts[1] = decrypt(toXoredChars(""));
        texts[2] = decrypt(toXoredChars(""));
        texts[3] = decrypt(toXoredChars(""));
    }

    public ExclusionPatternsEditor(IProject project, DotAgitatorFile coverageFile,
            String description, Composite parent) {
        // texts[0] becomes the field editor's preference name.
        super(texts[0], description, parent);
        this.coverageFile = coverageFile;
        this.project = project;
    }

    protected String joinItems(String[] items) {
        return null;
    }

    protected String promptForNewItem() {
        PathInputValidator validator = new PathInputValidator(this);
        // Title is texts[3]; the message puts the project name between texts[2] and texts[1]; the
        // field starts empty and the validator is given this editor.
        InputDialog dialog = new InputDialog(this.getDialogShell(), texts[3], texts[2] + this.project.getName() + texts[1], "", validator);
        dialog.create();
        dialog.open();
        // Cancel yields null; any other return code yields the entered text.
        return dialog.getReturnCode() == Window.CANCEL ? null : dialog.getValue();
    }

    protected String[] splitItems(String stringList) {
        return null;
    }

    protected void doLoad() {
        // list is null until the widget exists; patterns are appended, so a fresh view needs the
        // list cleared first, as doLoadDefault does.
        if (list != null) {
            String[] patterns = (String[])coverageFile.getExclusionPatterns().toArray(new String[0]);
            for (int i = 0; i < patterns.length; i++) {
                list.add(patterns[i]);
            }
        }
    }

    protected void doStore() {
        // A HashSet collapses duplicate entries and does not keep list order, e.g. items a, b, a
        // are written as the two patterns a and b.
        HashSet exclusionSet = new HashSet();
        String[] patterns = list.getItems();
        for (int i = 0; i < patterns.length; i++) {
            exclusionSet.add(patterns[i]);
        }
        coverageFile.setExclusionPatterns(exclusionSet);
    }

    protected void doLoadDefault() {
        if (list != null) {
            list.removeAll();
            // Passing null resets the file's patterns; the doLoad that follows shows whatever the
            // file reports after that reset.
            coverageFile.setExclusionPatterns(null);
            doLoad();
        }
    }

    private static char[] toXoredChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] ^= '\u001b';
        return chars;
    }

    // XOR each char with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 13;
                break;
            case 1:
                key = 37;
                break;
            case 2:
                key = 113;
                break;
            case 3:
                key = 125;
                break;
            default:
                key = 27;
            }
            chars[i] ^= key;
        }
        return (new String(chars)).intern();
    }
}
