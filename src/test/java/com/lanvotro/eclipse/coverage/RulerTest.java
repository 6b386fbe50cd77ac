/*
 * Tests the coverage ruler column that the plug-in adds to a Java editor. Each test gets a fresh
 * built project whose coverage data file is written before the editor opens, and deleteProject
 * removes the project afterwards. The ruler's colours, labels and hover are checked against that
 * data. Mouse events go straight to the ruler's canvas. Mode and show actions run through the
 * editor menu's contributed actions via runEditorAction, which SummaryViewTest also calls. The
 * preference store these actions change is the plug-in's shared one, and nothing here resets it
 * between tests.
 */
package com.lanvotro.eclipse.coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.internal.EditorPluginAction;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The coverage ruler of a Java editor, its mouse selection, its modes and show / hide. */
public class RulerTest {
    private IJavaProject project;
    private IEditorPart editor;
    /**
     * Found among the editor's ruler decorators by StartTest.rulerOf; openEditor asserts it is not
     * null before any test uses it.
     */
    private CoverageRuler ruler;

    @Before
    public void openEditor() throws Exception {
        // RulerTest reuses the project name "ruler" for every test, so createProject only succeeds
        // because deleteProject removed the previous one.
        project = TestSupport.createProject("ruler", "p/Cov.java", TestSupport.COV_SOURCE);
        // writeCoverage puts its file under .lanvotro/coverage, the folder this settings file
        // names for the project.
        TestSupport.writeSettings(project.getProject());
        // line 8: a branch pair led by its true count (kind 2), then a single count of another kind
        TestSupport.writeCoverage(project.getProject(), "p.Cov", TestSupport.COV_DATA + "line 8 2:1 0:3 9:4\n");
        // The data is already on disk here, and lineColoursAndHoverFollowTheData reads it without
        // any refresh.
        editor = TestSupport.openEditor(project, "p/Cov.java");
        ruler = StartTest.rulerOf(editor);
        assertNotNull(ruler);
        // The drag test computes y positions from line heights and the client area, so it needs a
        // canvas that has been given a real size.
        TestSupport.waitUntil("the ruler has laid out", () -> CoverageRuler.getCanvasOf(ruler).getSize().y > 0);
    }

    @After
    public void deleteProject() throws Exception {
        // Closes all editors without saving, then deletes the project with its contents.
        TestSupport.delete(project);
    }

    /** Runs an editor action as its menu item does, through the action that the workbench made for it. */
    static void runEditorAction(IEditorPart editor, String id) {
        // The item is looked up by the editor menu's id and the action id. A missing path gives
        // null, and the chained getAction then throws NullPointerException. An item of another
        // kind fails the cast.
        IAction action = ((ActionContributionItem) editor.getEditorSite().getActionBars().getMenuManager()
            .findUsingPath("com.lanvotro.eclipse.coverage.editorMenu/" + id)).getAction();
        try {
            // the workbench hands each action the editor; the mode delegates' updateEnablement then loads a
            // class by its hidden, empty name and throws, which ends the workbench's round after the first one
            ((EditorPluginAction) action).editorChanged(editor);
        } catch (NoClassDefFoundError hiddenClassName) {
        }
        // Runs after editorChanged, so the action has been given this editor to act on.
        action.run();
        // Pending events are processed so the ruler has reloaded or redrawn before the caller
        // asserts.
        TestSupport.processEvents();
    }

    @Test
    public void lineColoursAndHoverFollowTheData() {
        assertEquals(CoverageRuler.COVERED, ruler.getLineColor(3));
        assertEquals(CoverageRuler.PARTLY_COVERED, ruler.getLineColor(4));
        assertEquals(CoverageRuler.UNCOVERED, ruler.getLineColor(10));
        assertNull(ruler.getLineColor(2));
        // the hidden labels are empty: branch 1, its true count 0, false count 2, total 2
        assertEquals("1022)", ruler.getHover().getHoverInfo(null, 4));
        assertEquals("2", ruler.getHover().getHoverInfo(null, 5));
        assertEquals("branch 1, true count 1, false count 3, total 4, then 4", "1134)4", ruler.getHover().getHoverInfo(null, 7));
        assertNull(ruler.getHover().getHoverInfo(null, 2));
    }

    @Test
    public void dragSelectsWholeLinesAndScrollsOutsideTheRuler() {
        Canvas canvas = CoverageRuler.getCanvasOf(ruler);
        ITextViewer viewer = CoverageRuler.getViewerOf(ruler);
        int lineHeight = CoverageRuler.getTextWidgetOf(ruler).getLineHeight();
        mouse(canvas, SWT.MouseDown, 3 * lineHeight + 2);
        mouse(canvas, SWT.MouseMove, 7 * lineHeight + 2);
        ITextSelection selection = (ITextSelection) editor.getEditorSite().getSelectionProvider().getSelection();
        assertEquals(3, selection.getStartLine());
        assertEquals(7, selection.getEndLine());
        assertTrue(selection.getText().endsWith("return b;"));

        // A y below the client area while the button is held makes the viewer scroll. COV_SOURCE's
        // 120 trailing comment lines give it room, and the scrolling shows up only as events are
        // processed, hence the wait.
        mouse(canvas, SWT.MouseMove, canvas.getClientArea().height + 10);
        TestSupport.waitUntil("the ruler scrolls down", () -> viewer.getTopIndex() > 3);
        mouse(canvas, SWT.MouseMove, -10);
        TestSupport.waitUntil("the ruler scrolls up", () -> viewer.getTopIndex() == 0);
        mouse(canvas, SWT.MouseUp, 0);
    }

    /**
     * Sends a synthetic button-1 event at x 2, inside the column, directly to the canvas
     * listeners. No OS event is made, so only listeners on this canvas see it.
     */
    private static void mouse(Canvas canvas, int type, int y) {
        Event event = new Event();
        event.button = 1;
        event.x = 2;
        event.y = y;
        canvas.notifyListeners(type, event);
    }

    @Test
    public void unreadableDataBecomesEveryLinesHover() throws Exception {
        // "three" is not a kind:count pair, so the file cannot be read as coverage.
        TestSupport.writeCoverage(project.getProject(), "p.Cov", "line 4 three\n");
        // refreshAll makes open rulers reload. The reload lands through later events, so the test
        // waits for the message to appear.
        CoverageRunner.refreshAll();
        TestSupport.waitUntil("the ruler reloads", () -> ruler.getMessage() != null);
        // On unreadable data the ruler keeps no line data and gives its message as the hover of
        // any line, index 3 here.
        assertNull(ruler.getLineCoverages());
        assertEquals(ruler.getMessage(), ruler.getHover().getHoverInfo(null, 3));
    }

    @Test
    public void editingDropsTheCoverage() throws Exception {
        assertNotNull(ruler.getLineCoverages());
        // Inserting a newline at offset 0 shifts every line. Both asserts follow with no event
        // processing in between, so the ruler drops its coverage during the document change
        // itself.
        CoverageRuler.getViewerOf(ruler).getDocument().replace(0, 0, "\n");
        assertNull(ruler.getLineCoverages());
        assertNull(ruler.getLineColor(3));
    }

    @Test
    public void modeAndShowActionsChangeTheStoredValuesAndTheRuler() {
        // The plug-in's shared store, so the mode set here stays after this test ends.
        IPreferenceStore store = AgitatorCoveragePlugin.getDefault().getPreferenceStore();
        runEditorAction(editor, "com.lanvotro.eclipse.coverage.full");
        assertEquals(CoveragePreferences.COVERAGE_EXTENDED, store.getInt(CoveragePreferences.COVERAGE_RULER_TYPE));
        assertEquals("3", ruler.getLineLabel(3));
        assertEquals("2/0", ruler.getLineLabel(4));
        assertNull(ruler.getLineLabel(2));

        runEditorAction(editor, "com.lanvotro.eclipse.coverage.colors");
        assertEquals(CoveragePreferences.COVERAGE_ABBREVIATED, store.getInt(CoveragePreferences.COVERAGE_RULER_TYPE));
        // In the abbreviated mode labels go but colours stay.
        assertNull(ruler.getLineLabel(3));
        assertSame(CoverageRuler.COVERED, ruler.getLineColor(3));

        runEditorAction(editor, "com.lanvotro.eclipse.coverage.off");
        assertEquals(CoveragePreferences.COVERAGE_OFF, store.getInt(CoveragePreferences.COVERAGE_RULER_TYPE));
        // In the off mode the column takes no width.
        assertEquals(0, ruler.getWidth());

        // Read before toggling, so the check holds whatever value earlier tests left stored.
        boolean shown = store.getBoolean(CoveragePreferences.SHOW_COVERAGE);
        runEditorAction(editor, "com.lanvotro.eclipse.coverage.editorShowOrHide");
        assertNotEquals(shown, store.getBoolean(CoveragePreferences.SHOW_COVERAGE));
        // SHOW_COVERAGE and COVERAGE_RULER_TYPE are one empty key: "true" reads as mode 0 (off), so nothing is drawn
        assertEquals(0, ruler.getWidth());
    }
}
