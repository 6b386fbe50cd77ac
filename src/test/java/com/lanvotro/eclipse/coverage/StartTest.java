/*
 * Checks that the plug-in's bundle becomes active once the workbench runs. It also checks that
 * opening a Java editor and selecting a type in the Package Explorer both reach the plug-in.
 * rulerOf, which RulerTest and SummaryViewTest also use, finds the coverage column among an
 * editor's ruler decorators.
 */
package com.lanvotro.eclipse.coverage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.Iterator;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/** The plug-in starts with the workbench and joins its windows, parts and selections. */
public class StartTest {

    static CoverageRuler rulerOf(IEditorPart editor) {
        // The cast assumes the adapter is a CompositeRuler; any other ruler throws
        // ClassCastException.
        CompositeRuler ruler = (CompositeRuler) editor.getAdapter(IVerticalRulerInfo.class);
        for (Iterator iter = ruler.getDecoratorIterator(); iter.hasNext();) {
            Object column = iter.next();
            if (column instanceof CoverageRuler) {
                return (CoverageRuler) column;
            }
        }
        // null when no decorator is a CoverageRuler; the callers assert against that.
        return null;
    }

    @Test
    public void startsWithTheWorkbenchAndJoinsWindowsPartsAndSelections() throws Exception {
        Bundle bundle = FrameworkUtil.getBundle(AgitatorCoveragePlugin.class);
        // The test waits rather than checking once, since the bundle may still be starting when
        // the test begins.
        TestSupport.waitUntil("the plug-in is active", () -> bundle.getState() == Bundle.ACTIVE);
        AgitatorCoveragePlugin plugin = AgitatorCoveragePlugin.getDefault();
        assertNotNull(plugin);

        IJavaProject project = TestSupport.createProject("start", "p/Hello.java", "package p;\npublic class Hello {}\n");
        try {
            IEditorPart editor = TestSupport.openEditor(project, "p/Hello.java");
            CoverageRuler ruler = rulerOf(editor);
            assertNotNull("the part listener adds a coverage ruler to the Java editor", ruler);
            // getEditors is keyed by the unit's resource, and it must hold the very column found
            // in the editor.
            assertSame(ruler, CoverageRuler.getEditors().get(TestSupport.unit(project, "p/Hello.java").getResource()));

            IType hello = project.findType("p.Hello");
            ISetSelectionTarget explorer = (ISetSelectionTarget) TestSupport.page().showView("org.eclipse.jdt.ui.PackageExplorer");
            // selectReveal changes the explorer's selection. The plug-in's listener sees it
            // through later events, hence the wait.
            explorer.selectReveal(new StructuredSelection(hello));
            TestSupport.waitUntil("the selection listener sees the type", () -> hello.equals(plugin.getCurrentSelection()));
        } finally {
            // In finally, so a failed assert still closes the editor and removes the project.
            TestSupport.delete(project);
        }
    }
}
