package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.util.PluginUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * Contains helper ("hack") methods to add columns to the top of a 
 * tree viewer displaying coverage information. 
 * 
 */
public class TreeColumnHelper {

	static Class labelParameterType;

	static Class treeParameterType;

	/**
	 * On Eclipse 3.2 only, passes the column at the given index and the given
	 * sort direction to the tree through reflection. Does nothing when the tree has
	 * fewer than two columns.
	 * 
	 * @param sorter
	 *            the coverage sorter used by the view that contains this tree
	 * @param viewer
	 *            the tree viewer whose tree is updated
	 * @param index
	 *            the index of the column to pass to the tree
	 * @param sortDirection
	 *            the sort direction to pass to the tree, SWT.UP or SWT.DOWN
	 * 
	 * @throws Exception
	 */
	public static void setColumnItem(CoverageSorter sorter, TreeViewer viewer, int index, int sortDirection)
			throws Exception {

		if (!PluginUtils.isEclipse32()) {
			return;
		}
		Tree tree = viewer.getTree();
		Class treeClass = tree.getClass();
		Class treeColumnClass = treeClass.getClassLoader().loadClass(
				strings[1]);
		Method mSortColumn = treeClass.getDeclaredMethod(strings[5],
				new Class[] { treeColumnClass });
		Method mSortDirection = treeClass.getDeclaredMethod(
				strings[4], new Class[] { int.class });
		Object columnItem = null;
		Integer direction = null;
		Object[] items = getColumns(tree);
		if (items == null || items.length < 2)
			return;
		columnItem = items[index];
		direction = new Integer(sortDirection);
		if (columnItem != null) {
			mSortColumn.invoke(tree, new Object[] { columnItem });
		}
		if (direction != null) {
			mSortDirection.invoke(tree, new Object[] { direction });
		}
	}

	/**
	 * Uses reflection to add one column per label to the viewer's tree,
	 * setting each column's label, width and alignment. The first two
	 * columns get listeners that update the sorter and refresh the viewer.
	 * Does nothing on Eclipse 3.0.
	 * 
	 * @param viewer
	 * 			The tree viewer whose underlying tree will have the columns
	 * 			added.
	 * @param coverageLabels
	 * 			The labels for the columns.
	 * @param alignments
	 * 			The int alignment constants for each column.
	 * @param treeWidths
	 * 			The initial column widths.
	 * @param sorter 
	 * 			The sorter updated by the column listeners and refreshed
	 * 			afterwards.
	 */
	public static void addColumns(TreeViewer viewer, String[] coverageLabels,
			int[] alignments, int[] treeWidths, CoverageSorter sorter) {

		if (PluginUtils.isEclipse30())
			return;
		try {
			Class treeColumnClass = Class.forName(strings[1]);
			NameSortListener nameSortListener = new NameSortListener(sorter, viewer);
			CoverageSortListener coverageSortListener = new CoverageSortListener(sorter, viewer);

			for (int i = 0; i < coverageLabels.length; i++) {
				Object column = createColumn(viewer.getTree());
				Method mTextColumn = treeColumnClass.getDeclaredMethod(
						strings[11],
						new Class[] { labelParameterType == null ? (labelParameterType = classForName(strings[7])) : labelParameterType });
				Method mWidthColumn = treeColumnClass.getDeclaredMethod(
						strings[3], new Class[] { int.class });
				Method mAlignColumn = treeColumnClass.getDeclaredMethod(
						strings[10], new Class[] { int.class });
				
				if (column instanceof Widget) {
					if (i == 0) {
						((Widget) column).addListener(SWT.Selection, nameSortListener);
					} else if (i == 1) {
						((Widget) column).addListener(SWT.Selection, coverageSortListener);
					}
				}
				 
				mTextColumn.invoke(column, new Object[] { coverageLabels[i] });
				mWidthColumn.invoke(column,
						new Object[] { new Integer(treeWidths[i]) });
				mAlignColumn.invoke(column,
						new Object[] { new Integer(alignments[i]) });
			}
			Method mFirstToggle = viewer.getTree().getClass().getDeclaredMethod(
					strings[8], new Class[] { boolean.class });
			Method mSecondToggle = viewer.getTree().getClass().getDeclaredMethod(
					strings[9], new Class[] { boolean.class });
			mFirstToggle.invoke(viewer.getTree(), new Object[] { Boolean.TRUE });
			mSecondToggle.invoke(viewer.getTree(), new Object[] { Boolean.TRUE });
			sorter.refresh();
		} catch (Exception e) {
			PluginUtils.displayExceptionInfo(viewer.getControl().getShell(), e, strings[2]);
		}
	}

	/**
	 * Uses the given tree to create a column instance using reflection.
	 * 
	 * @param tree
	 *            The tree in which the columns will be created.
	 * @return the created column
	 * 
	 * @throws Exception
	 */
	private static Object createColumn(Tree tree) throws Exception {
		Class treeColumnClass = Class.forName(strings[1]);
		Class treeClass = treeParameterType == null ? (treeParameterType = classForName(strings[6]))
				: treeParameterType;
		Constructor con = treeColumnClass.getDeclaredConstructor(new Class[] {
				treeClass, int.class });
		return con.newInstance(new Object[] { tree, new Integer(SWT.LEFT) });
	}

	/**
	 * Reflectively invokes a no-argument method of the given tree and returns
	 * the array of columns it yields.
	 * 
	 * @param tree
	 *            the tree used to call the target method
	 * @return an array of column info
	 * 
	 * @throws Exception
	 */
	private static Object[] getColumns(Tree tree) throws Exception {
		Class treeClass = tree.getClass();
		Method method = treeClass.getMethod(strings[0], new Class[] {});
		return (Object[]) method.invoke(tree, new Object[] {});
	}

	/**
	 * Resizes the tree to the parent's client area, gives the fixed column the
	 * fixed width and the fill column the rest. Does nothing on Eclipse 3.0.
	 */
	public static void resizeTree(Composite parent, int fixedWidth,
			int fixedColumn, int fillColumn, TreeViewer viewer) {

		if (PluginUtils.isEclipse30())
			return;

		final Rectangle clientArea = parent.getClientArea();
		final Point size = viewer.getTree().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int w = clientArea.width - 2 * viewer.getTree().getBorderWidth() - 5;
		int h = clientArea.height - 2 * viewer.getTree().getBorderWidth() - 5;

		if (size.y > clientArea.height) {
			w -= viewer.getTree().getVerticalBar().getSize().x;
		}
		if (size.y > clientArea.width) {
			h -= viewer.getTree().getHorizontalBar().getSize().x;
		}

		final Point oldSize = viewer.getTree().getSize();
		try {
			Class treeColumnClass = Class.forName(strings[1]);
			Object[] cols = getColumns(viewer.getTree());
			Method mWidthColumn = treeColumnClass.getDeclaredMethod(
					strings[3], new Class[] { int.class });
			if (oldSize.x > clientArea.width) {

				mWidthColumn.invoke(cols[fixedColumn], new Object[] { new Integer(fixedWidth) });
				mWidthColumn.invoke(cols[fillColumn],
						new Object[] { new Integer(w - (fixedWidth + 15)) });
				viewer
						.getTree()
						.setSize(clientArea.width - 10, clientArea.height - 10);
			} else {
				viewer
						.getTree()
						.setSize(clientArea.width - 10, clientArea.height - 10);
				mWidthColumn.invoke(cols[fixedColumn], new Object[] { new Integer(fixedWidth) });
				mWidthColumn.invoke(cols[fillColumn],
						new Object[] { new Integer(w - (fixedWidth + 15)) });
			}
		} catch (Exception e) {
			PluginUtils.displayExceptionInfo(viewer.getControl().getShell(), e, strings[2]);
		}
	}
	
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	private static String stringifyConstant(String string) {
		char [] cs = toXorChars(string);
	
		return fromXorChars(cs);
	}

	private static String fromXorChars(char [] chars) {
		for (int i = 0, length = chars.length; i < length; ++i) {
			chars[i] = (char)(chars[i]^keyForConstants(i));
		}
		return new String(chars).intern();
	}

	private static int keyForConstants(int ch) {
		switch (ch % 5) {
			case 0: return 119;
			case 1: return 116;
			case 2: return 125;
			case 3: return 80;
			default: return 90;
		}
	}

	private static char [] toXorChars(String string) {
		char [] cs = string.toCharArray();
		if (cs.length == 1) {
			cs[0] = (char)(cs[0]^'Z');
		}
		return cs;
	}

	private static String [] strings = {
		stringifyConstant(""), stringifyConstant(""),
		stringifyConstant(""), stringifyConstant(""),
		stringifyConstant(""), stringifyConstant(""),
		stringifyConstant(""), stringifyConstant(""),
		stringifyConstant(""), stringifyConstant(""),
		stringifyConstant(""), stringifyConstant(""),
	};
}
