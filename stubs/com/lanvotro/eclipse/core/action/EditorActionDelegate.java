// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available): the base of editor action delegates.
package com.lanvotro.eclipse.core.action;

import com.lanvotro.eclipse.core.util.PluginUtils;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public abstract class EditorActionDelegate implements IEditorActionDelegate {
    private IAction action;
    private IEditorPart editor;

    public IAction getAction() {
        return action;
    }

    public IEditorPart getEditor() {
        return editor;
    }

    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        this.action = action;
        this.editor = targetEditor;
        updateEnablement();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        this.action = action;
        updateEnablement();
    }

    /** Enables the action for an editor whose Java element this action takes. */
    public void updateEnablement() {
        if (action != null) {
            action.setEnabled(editor != null && enableForJavaElement(editor, getJavaElement()));
        }
    }

    public void run(IAction action) {
        this.action = action;
        try {
            if (editor != null && enableForJavaElement(editor, getJavaElement())) {
                runEx(editor);
            }
        } catch (Exception e) {
            PluginUtils.displayExceptionInfo(editor.getSite().getShell(), e, editor.getSite().getPluginId());
        }
    }

    private IJavaElement getJavaElement() {
        return editor.getEditorInput() == null ? null : editor.getEditorInput().getAdapter(IJavaElement.class);
    }

    public abstract boolean enableForJavaElement(IEditorPart targetEditor, IJavaElement element);

    public abstract void runEx(IEditorPart targetEditor) throws Exception;
}
