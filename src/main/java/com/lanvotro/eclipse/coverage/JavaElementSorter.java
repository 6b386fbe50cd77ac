package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.util.JavaElementUtil;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sort the elements in the tree in name order.  IType, IMethod and IJavaElement
 * objects are supported.  This sorter should only be used with IType, IMethod and
 * IJavaElement objects.  Other values will be unsorted, mixed in-between the
 * sorted values.
 * 
 */
public class JavaElementSorter extends ViewerSorter {

	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof IType && e2 instanceof IType) {
			IType ele1 = (IType)e1;
			IType ele2 = (IType)e2;
			String name1 = ele1.getFullyQualifiedName();
			String name2 = ele2.getFullyQualifiedName();
			return name1.compareTo(name2);
		}
		else if (e1 instanceof IMethod && e2 instanceof IMethod) {
			return JavaElementUtil.getElementLabel((IJavaElement)e1).compareTo(
				JavaElementUtil.getElementLabel((IJavaElement)e2));
		}
		else if (e1 instanceof IJavaElement && e2 instanceof IJavaElement) {
			IJavaElement ele1 = (IJavaElement)e1;
			IJavaElement ele2 = (IJavaElement)e2;
			String name1 = ele1.getElementName();
			String name2 = ele2.getElementName();
			return name1.compareTo(name2);
		}
		
		//non-sortable
		return 0;
	}
}
