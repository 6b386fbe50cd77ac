/*
 * Tests the coverage summary tree and the clear-coverage actions against one project created for
 * the whole class. Because the view cannot be shown (see the class comment), tree builds a
 * TreeViewer with the view's own providers, sorter and filter. The text provider's caches are
 * static and shared by the tests, so reload resets them before labels are read. The last test
 * rewrites the data file and restores COV_DATA at its end, since the other tests' expected numbers
 * come from it.
 */
package com.lanvotro.eclipse.coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Coverage Summary view and clearing coverage. The Coverage Summary view's own part control can't be made here: its context menu's group name
 * is a hidden, empty string, which JFace's Separator refuses, so the workbench shows its error part in its place.
 * Its tree is tested as the view builds it; clearing coverage reloads the rulers and the coverage text.
 */
public class SummaryViewTest {
    private static IJavaProject project;
    private static IType cov;

    @BeforeClass
    public static void createProject() throws Exception {
        // Shape is an interface, used only to check the italic font.
        project = TestSupport.createProject("summary", "p/Cov.java", TestSupport.COV_SOURCE,
            "p/Shape.java", "package p;\npublic interface Shape {\n    int area();\n}\n");
        TestSupport.writeSettings(project.getProject());
        TestSupport.writeCoverage(project.getProject(), "p.Cov", TestSupport.COV_DATA);
        cov = project.findType("p.Cov");
    }

    @AfterClass
    public static void deleteProject() throws Exception {
        TestSupport.delete(project);
    }

    @Test
    public void theViewIsFoundByItsIdButShowsTheErrorPart() throws Exception {
        IViewPart part = TestSupport.page().showView(CoverageSummaryView.ID);
        assertSame(part, TestSupport.page().findView(CoverageSummaryView.ID));
        assertEquals(CoverageSummaryView.ID, part.getViewSite().getId());
        // The workbench put its error part under the view's id, so the part is found by id but is
        // not a CoverageSummaryView.
        assertEquals("org.eclipse.ui.internal.ErrorViewPart", part.getClass().getName());
        assertNull("the plug-in finds no summary view to reload", AgitatorCoveragePlugin.getCoverageView(AgitatorCoveragePlugin.getDefault()));
        // Hidden so the other tests start without the error part.
        TestSupport.page().hideView(part);
    }

    /**
     * Drops the cached texts, then the loaded class data, then loads cov again. This way labels
     * come from the current data file, whatever an earlier test left cached.
     */
    private static void reload() {
        CoverageTextProvider.clearCaches();
        CoverageTextProvider.clearClassCoverage();
        CoverageTextProvider.refreshElement(null, cov, null);
    }

    /** The view's tree: its content and label providers, package filter and sorter, on the unit's types. */
    private static TreeViewer tree(Shell shell, IJavaElement... elements) {
        TreeViewer viewer = new TreeViewer(shell);
        // The view object is only constructed; it gets no site or part control.
        viewer.setContentProvider(new CoverageTreeContentProvider(new CoverageSummaryView()));
        viewer.setLabelProvider(new TableCoverageLabelProvider(null, viewer.getControl().getFont()));
        viewer.setSorter(new CoverageSorter(viewer));
        viewer.addFilter(new NonEmptyPackageFilter());
        // The input is a raw ArrayList of the given elements, only cov in these tests.
        viewer.setInput(new ArrayList(Arrays.asList(elements)));
        // Unexpanded tree items hold no real children yet, so methodOrder needs the tree expanded.
        viewer.expandAll();
        return viewer;
    }

    private static String[] methodOrder(TreeViewer viewer) {
        // Children of the first top-level item; with cov as the only input, these are its methods
        // in display order.
        TreeItem[] items = viewer.getTree().getItem(0).getItems();
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            names[i] = ((IJavaElement) items[i].getData()).getElementName();
        }
        return names;
    }

    @Test
    public void theTreeShowsTypesMethodsAndCoverageWithInterfacesInItalics() throws Exception {
        Shell shell = new Shell();
        try {
            reload();
            IType shape = project.findType("p.Shape");
            TreeViewer viewer = tree(shell, cov);
            TableCoverageLabelProvider labels = (TableCoverageLabelProvider) viewer.getLabelProvider();
            // Compared as sets; the order is checked in the sorting test.
            assertEquals(new HashSet(Arrays.asList("max", "never")), new HashSet(Arrays.asList(methodOrder(viewer))));
            assertEquals("66", labels.getColumnText(cov, CoverageSummaryView.COV_COLUMN));
            assertEquals("80", labels.getColumnText(cov.getMethod("max", new String[] {"I", "I"}), CoverageSummaryView.COV_COLUMN));
            assertEquals("Cov", labels.getColumnText(cov, CoverageSummaryView.NAME_COLUMN));
            // A null font means the tree's default; only the interface gets its own font.
            assertNull(labels.getFont(cov));
            assertNotNull("an interface is in italics", labels.getFont(shape));
        } finally {
            shell.dispose();
        }
    }

    @Test
    public void theColumnListenersSortByNameAndByCoverage() throws Exception {
        Shell shell = new Shell();
        try {
            reload();
            TreeViewer viewer = tree(shell, cov);
            CoverageSorter sorter = (CoverageSorter) viewer.getSorter();
            // Each click uses a new listener, yet the order still flips, so the direction lives in
            // the sorter or viewer the listeners share. The first name click puts never first, the
            // second puts max first.
            new NameSortListener(sorter, viewer).handleEvent(new Event());
            assertEquals("never", methodOrder(viewer)[0]);
            new NameSortListener(sorter, viewer).handleEvent(new Event());
            assertEquals("max", methodOrder(viewer)[0]);
            // After the name clicks, the first coverage click still sorts descending.
            new CoverageSortListener(sorter, viewer).handleEvent(new Event());
            assertEquals("by coverage, descending: max 80 before never 0", "max", methodOrder(viewer)[0]);
            new CoverageSortListener(sorter, viewer).handleEvent(new Event());
            assertEquals("never", methodOrder(viewer)[0]);
        } finally {
            shell.dispose();
        }
    }

    @Test
    public void clearCoverageFromTheWindowAndTheEditorReloadsRulersAndText() throws Exception {
        IEditorPart editor = TestSupport.openEditor(project, "p/Cov.java");
        CoverageRuler ruler = StartTest.rulerOf(editor);
        // Loads cov's text before the data changes, so the clear has cached text to drop.
        CoverageTextProvider.refreshElement(null, cov, null);
        TestSupport.writeCoverage(project.getProject(), "p.Cov", "line 4 0:1\n");
        // The Clear action from the window's menu bar, found by windowAction.
        TestSupport.windowAction("com.lanvotro.eclipse.coverage.clear").run();
        TestSupport.waitUntil("the ruler reloads", () -> ruler.getLineColor(10) == null);
        assertEquals("the text cache is cleared", "", CoverageTextProvider.getCoverageText(null, cov));
        CoverageTextProvider.clearClassCoverage(); // as the view's rebuild does
        // The new data has one entry and it ran: 1 of 1 gives 100.
        CoverageTextProvider.refreshElement(null, cov, null);
        assertEquals("100", CoverageTextProvider.getCoverageText(null, cov));

        TestSupport.writeCoverage(project.getProject(), "p.Cov", "line 4 0:0\n");
        RulerTest.runEditorAction(editor, "com.lanvotro.eclipse.coverage.editorClear");
        TestSupport.waitUntil("the ruler reloads", () -> ruler.getLineColor(3) == CoverageRuler.UNCOVERED);
        // Closes the editor and puts COV_DATA back, because the project is shared with the class's
        // other tests.
        TestSupport.page().closeAllEditors(false);
        TestSupport.writeCoverage(project.getProject(), "p.Cov", TestSupport.COV_DATA);
    }
}
