/*
 * Keeps a CoverageRuler in step with its text viewer and editor. Viewport scrolls trigger a redraw
 * only when the position moved, while text and document changes discard the ruler's cached
 * per-line coverage and label arrays and schedule a redraw. When the editor's input document is
 * swapped, it moves the ruler's document listener to the new document and drops the ruler from the
 * shared editors map. It then re-registers the ruler under the new compilation unit's resource,
 * reading the project's coverage directory when a coverage file exists.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.resources.DotAgitatorFile;
import com.lanvotro.eclipse.core.util.PluginUtils;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.jface.text.TextEvent;

class CoverageEditorListener implements IViewportListener, ITextListener, ITextInputListener, IDocumentListener {
    private final CoverageRuler ruler;
    /**
     * Index 0 is the name handed to CoverageRuler.loadClass to obtain the adapter class; index 1
     * is the message logged when the coverage directory cannot be read.
     */
    private static String[] texts = { 
    	decrypt(toXoredChars("")), 
    	decrypt(toXoredChars("")) };
    
    CoverageEditorListener(final CoverageRuler ruler) {
        this.ruler = ruler;
    }

    public void viewportChanged(int verticalPosition) {
        // Skips the repaint when the ruler already draws from this vertical pixel offset.
        if (verticalPosition != CoverageRuler.getTopPixel(ruler)) {
            ruler.redraw();
        }
    }

    public void textChanged(TextEvent event) {
        // A null document event means the viewer changed without a document edit, so the cached
        // per-line arrays are kept; a redraw is scheduled either way.
        if (CoverageRuler.getLineCoverageArray(ruler) != null
                && event.getDocumentEvent() != null) {
            CoverageRuler.setLineCoverageArray(ruler, null);
        }
        if (CoverageRuler.getLineLabelArray(ruler) != null
                && event.getDocumentEvent() != null) {
            CoverageRuler.setLineLabelArray(ruler, null);
        }
        this.ruler.scheduleRedraw(); 
    }

    public void inputDocumentAboutToBeChanged(IDocument oldInput,
            IDocument newInput) {
        if (CoverageRuler.getUnit(ruler) != null) {
            // Removed before the input changes so the old resource no longer maps to this ruler
            // once its document is replaced.
            CoverageRuler.getEditors().remove(CoverageRuler.getUnit(ruler).getResource(), ruler);
        }
    }

    public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {

        // Moves the ruler's document listener from the old document to the new one so
        // documentChanged follows the document now shown.
        if (oldInput != null) {
            oldInput.removeDocumentListener(CoverageRuler.getListener(ruler));
        }
        if (newInput != null) {
            newInput.addDocumentListener(CoverageRuler.getListener(ruler));
        }

        // The old mapping is dropped again before the unit is replaced below.
        if (CoverageRuler.getUnit(ruler) != null) {
            CoverageRuler.getEditors().remove(CoverageRuler.getUnit(ruler).getResource(), ruler);
        }

        // The adapter class is loaded on first use and cached in CoverageRuler.adapterClass for
        // later inputs; the adapted input is treated as a unit only if it is an ICompilationUnit.
        IJavaElement element = (IJavaElement) ruler.editor.getEditorInput().getAdapter(CoverageRuler.adapterClass == null? CoverageRuler.adapterClass = CoverageRuler.loadClass(texts[0]): CoverageRuler.adapterClass);
        if (element instanceof ICompilationUnit) {
            CoverageRuler.setUnit(ruler, (ICompilationUnit) element);
            if (CoverageRuler.getUnit(ruler) != null) {
                CoverageRuler.getEditors().put(CoverageRuler.getUnit(ruler).getResource(),
                        ruler);
                // On failure the error is logged and coverageDir is cleared, so the ruler does not
                // keep a directory from the previous input.
                if (CoverageRuler.hasCoverageFileOf(ruler)) {
	                try {
		                final DotAgitatorFile coverageFile = new DotAgitatorFile(CoverageRuler.getUnit(ruler).getJavaProject()
		                        .getProject());
		                ruler.coverageDir = coverageFile.getCoverageDir();
		            } catch (final Exception e) {
		                PluginUtils.logExceptionInfo(e, texts[1]);
		                ruler.coverageDir = null;
		            }
               }
            }
        } else {
            // Inputs that do not adapt to a compilation unit leave the ruler without a unit and
            // absent from the editors map.
            CoverageRuler.setUnit(ruler, null);
        }
        ruler.unregister();
    }

    /**
     * Nothing to do before a change; the caches are discarded in documentChanged once the edit has
     * happened.
     */
    public void documentAboutToBeChanged(DocumentEvent event) {
    }

    public void documentChanged(DocumentEvent event) {
        
        // Unlike textChanged, every document edit clears both cached arrays, since their line
        // positions may no longer match the text.
        if (CoverageRuler.getLineCoverageArray(ruler) != null) {
            CoverageRuler.setLineCoverageArray(ruler, null);
        }
        if (CoverageRuler.getLineLabelArray(ruler) != null) {
            CoverageRuler.setLineLabelArray(ruler, null);
        }
        this.ruler.scheduleRedraw();
    }
    private static char[] toXoredChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] ^= 'z';
        return chars;
    }

    // XOR each char with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 122;
            }
            chars[i] ^= key;
        }
        return (new String(chars)).intern();
    }
}
