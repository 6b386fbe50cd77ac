/*
 * Sorts a tree viewer's entries in one of four modes: by name or by coverage, each ascending or
 * descending. It keeps the column header's sort indicator in step with the mode. The constructor
 * restores the mode from the plugin preference store. The toggle methods flip one direction flag,
 * store the resulting mode and redraw the indicator. compare picks the comparison for the current
 * mode, and the name and numeric comparisons each call the other once, with reSort false, to break
 * ties on the other key in that key's last chosen direction.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.util.JavaElementUtil;
import com.lanvotro.eclipse.core.util.PluginUtils;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

public class CoverageSorter extends ViewerSorter {
	
	private TreeViewer fViewer;
	
	private boolean nameAscending = true;
	private boolean coverageAscending = true;
	
	//Track the current sort mode
	private int fSortMode;
	
	/**
	 * The preference store key for the persisted sort mode and the message
	 * logged when the sort indicator cannot be set
	 */
	static private final String[] strings = {decodeString(toXorChars("")),decodeString(toXorChars(""))};
	
	/**
	 * Any label that does not parse as an integer gets this value, so all such entries tie with
	 * each other and come before any coverage of -1 or above in ascending order.
	 */
	private static final Integer invalidNumber = new Integer(-2);

	public static final int SORT_NAME_ASCENDING = 0;
	public static final int SORT_NAME_DESCENDING = 1;
	public static final int SORT_COVERAGE_ASCENDING = 2;
	public static final int SORT_COVERAGE_DESCENDING = 3;
	
	public CoverageSorter(TreeViewer viewer) {
		fViewer = viewer;
		
		//Restore the persisted sort mode from the preference store
		IPreferenceStore store = AgitatorCoveragePlugin.getDefault().getPreferenceStore();
		fSortMode = store.getInt(strings[0]);
		// nameAscending is false only for SORT_NAME_DESCENDING, and coverageAscending only for
		// SORT_COVERAGE_DESCENDING, so any other stored mode leaves both flags true.
		nameAscending = fSortMode != SORT_NAME_DESCENDING;
		coverageAscending = fSortMode != SORT_COVERAGE_DESCENDING;
		
		//Apply the sort mode information
		applySortMode(fSortMode);
	}

	/**
	 * A mode outside 0..3 matches no case and leaves the column indicator unchanged.
	 */
	private void applySortMode(int mode) {
		switch (mode) {
			case SORT_NAME_ASCENDING:
				setSorting(CoverageSummaryView.NAME_COLUMN, SWT.UP);
				break;
			case SORT_NAME_DESCENDING:
				setSorting(CoverageSummaryView.NAME_COLUMN, SWT.DOWN);
				break;
			case SORT_COVERAGE_ASCENDING:
				setSorting(CoverageSummaryView.COV_COLUMN, SWT.UP);
				break;
			case SORT_COVERAGE_DESCENDING:
				setSorting(CoverageSummaryView.COV_COLUMN, SWT.DOWN);
				break;
		}
	}
	
	//Sort first by name, then by score
	public int compare(Viewer viewer, Object e1, Object e2) {
		switch (fSortMode) {
			case SORT_COVERAGE_ASCENDING:
				return compareNumeric(true, e1, e2, true);
			case SORT_NAME_DESCENDING:
				return compareByName(false, e1, e2, true);
			case SORT_COVERAGE_DESCENDING:
				return compareNumeric(false, e1, e2, true);
			case SORT_NAME_ASCENDING:
			default:
				return compareByName(true, e1, e2, true);
		}
	}
	
	public int compareNumeric(boolean ascending, Object e1, Object e2, boolean reSort) {
		String s1 = getLabel(e1);
		String s2 = getLabel(e2);
		
		Integer i1 = null;
		Integer i2 = null;
		try {
			i1 = new Integer(s1);
		}
		catch (Exception e) {
			i1 = invalidNumber;
		}
		try {
			i2 = new Integer(s2);
		}
		catch (Exception e) {
			i2 = invalidNumber;
		}
		
		//The values are deemed equal, so use the other sort as a tie-breaker
		if (i1.equals(i2)) {
			if (reSort) {
				return compareByName(nameAscending, e1, e2, false);
			}
			else {
				return 0;
			}
		}
		if (ascending) {
			return i1.compareTo(i2);
		}
		else {
			return i2.compareTo(i1);
		}
	}
	
	public String getLabel(Object e) {
		if (e instanceof IJavaElement ) {
			// Entries that are not Java elements get an empty label, which fails to parse and so
			// ranks as -2.
			return CoverageTextProvider.getCoverageText(null, (IJavaElement)e);
		}
		return "";
	}
	
	public int compareByName(boolean ascending, Object e1, Object e2, boolean reSort) {
		String name1 = null;
		String name2 = null;
		if (e1 instanceof IType && e2 instanceof IType) {
			IType ele1 = (IType)e1;
			IType ele2 = (IType)e2;
			name1 = ele1.getFullyQualifiedName();
			name2 = ele2.getFullyQualifiedName();
		}
		else if (e1 instanceof IMethod && e2 instanceof IMethod) {
			name1 = JavaElementUtil.getElementLabel((IJavaElement)e1);
			name2 = JavaElementUtil.getElementLabel((IJavaElement)e2);
		}
		else if (e1 instanceof IJavaElement && e2 instanceof IJavaElement) {
			IJavaElement ele1 = (IJavaElement)e1;
			IJavaElement ele2 = (IJavaElement)e2;
			name1 = ele1.getElementName();
			name2 = ele2.getElementName();
		}
		// name1 and name2 stay null unless both elements are types, both are methods or both are
		// Java elements; the exception that follows is caught and handled the same way as equal
		// names.
		try {
			int result = (ascending ? name1.compareTo(name2) : name2.compareTo(name1));
			if (result != 0) {
				return result;
			}
			if (reSort) {
				// reSort is passed as false so compareNumeric returns 0 on a tie instead of
				// calling back here.
				return compareNumeric(coverageAscending, e1, e2, false);
			}
			else {
				return 0;
			}
		} catch (Exception e) {
			if (reSort) {
				return compareNumeric(coverageAscending, e1, e2, false);
			}
			else {
				return 0;
			}
		}
	}
	
	public void toggleNameSort() {
		// The flag flips whatever the current mode is, so calling this while in
		// SORT_COVERAGE_ASCENDING with nameAscending true switches to SORT_NAME_DESCENDING.
		nameAscending = !nameAscending;
		int sortMode = (nameAscending ? SORT_NAME_ASCENDING : SORT_NAME_DESCENDING);
		saveSortMode(sortMode);
		applySortMode(sortMode);
	}
	
	private void saveSortMode(int mode) {
		//Explicitly set the mode
		fSortMode = mode;
			
		//Persist the mode to the preference store
		IPreferenceStore store = AgitatorCoveragePlugin.getDefault().getPreferenceStore();
		// The same key is read in the constructor, so the mode chosen here is restored the next
		// time a sorter is created.
		store.setValue(strings[0], fSortMode);
	}
	
	public void toggleCoverageSort() {
		coverageAscending = !coverageAscending;
		int sortMode = (coverageAscending ? SORT_COVERAGE_ASCENDING : SORT_COVERAGE_DESCENDING);
		saveSortMode(sortMode);
		applySortMode(sortMode);
	}
	
	/**
	 * Any failure in setting the header indicator is logged and swallowed, so the sort itself
	 * still takes effect.
	 */
	public void setSorting(int column, int updown) {			
		try {
			TreeColumnHelper.setColumnItem(this, fViewer, column, updown);
		}
		catch (Exception e) {
			PluginUtils.logExceptionInfo(e, strings[1]);
		}
	}
	
	/**
	 * Redraws the indicator for the current mode without changing the mode.
	 */
	public void refresh() {
		applySortMode(fSortMode);
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'X';
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, max = chars.length; max > i; ++i) {
			switch (i % 5) {
				case 0: chars[i] ^= 'N';
					break;
				case 1: chars[i] ^= 'W';
					break;
				case 2: chars[i] ^= 'V';
					break;
				case 3: chars[i] ^= '}';
					break;
				default: chars[i] ^= 'X';
					break;
			}
		}
		return new String(chars).intern();
	}

}
