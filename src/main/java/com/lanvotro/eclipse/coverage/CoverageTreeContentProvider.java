/*
 * Supplies the coverage summary tree's structure from the Java model. Roots come from the viewer
 * input, which is either a list of elements or a single object, and children are looked up through
 * the view. Methods are always leaves, and types only expand when they declare methods. Any
 * failure while reading the model is treated as "no children".
 */
package com.lanvotro.eclipse.coverage;

import java.util.List;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class CoverageTreeContentProvider implements ITreeContentProvider {

    private final CoverageSummaryView view;

    CoverageTreeContentProvider(CoverageSummaryView view) {
        this.view = view;
    }
    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
        // do nothing
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang
     * .Object)
     */
    public Object[] getChildren(Object parent) {
        try {
            // Any exception, including a parent that is not an IJavaElement, gives an empty array
            // so the tree still draws.
            return CoverageSummaryView.getChildElements(view, (IJavaElement) parent);
        } catch (Exception e) {
            return new Object[0];
        }
    }
    
    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    public Object getParent(Object child) {
        if (child instanceof IJavaElement) {
            // Non-Java children have no parent, so the viewer cannot walk above them.
            return ((IJavaElement) child).getParent();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.
     * lang.Object)
     */
    public boolean hasChildren(Object element) {
        // Only Java elements that implement IParent can expand; anything else is a leaf.
        if (!(element instanceof IJavaElement)) {
            return false;
        }
        try {
            if (!(element instanceof IParent)) {
                return false;
            }
            // Methods are shown as leaves even though the Java model can give them children.
            if (element instanceof IMethod) {
                return false;
            } else if (element instanceof IType){
                // a type only has children when it declares methods
                return ((IType) element).getMethods() != null
                        && ((IType) element).getMethods().length > 0;
            } else {
                // Other containers, such as packages and compilation units, rely on the model's
                // own hasChildren answer.
                return ((IParent) element).hasChildren();
            }
        } catch (Exception e) {
            // A model exception, for example for an element that no longer exists, makes the node
            // a leaf.
            return false;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.
     * lang.Object)
     */
    public Object[] getElements(Object inputElement) {
        // A List input provides one root per entry, and any other input, including null, becomes a
        // single root.
        if (inputElement instanceof List) {
            List theList = (List) inputElement;
            return theList.toArray(new Object[theList.size()]);
        } else {
            return new Object[] {inputElement};
        }
    }



    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface
     * .viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // do nothing
    }
  
}
