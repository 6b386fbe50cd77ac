/*
 * Builds one project holding p.Cov and its data for the whole class, then checks the percentage
 * text CoverageTextProvider gives for the unit, the type and its methods.
 */
package com.lanvotro.eclipse.coverage;

import static org.junit.Assert.assertEquals;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The coverage text of units, types and methods, read from data files through CoverageTextProvider. */
public class CoverageTextTest {
    private static IJavaProject project;

    @BeforeClass
    public static void createProject() throws Exception {
        project = TestSupport.createProject("text", "p/Cov.java", TestSupport.COV_SOURCE);
        TestSupport.writeSettings(project.getProject());
        TestSupport.writeCoverage(project.getProject(), "p.Cov", TestSupport.COV_DATA);
    }

    @AfterClass
    public static void deleteProject() throws Exception {
        TestSupport.delete(project);
    }

    /**
     * Clears class coverage and refreshes before reading. As the second test shows, this alone
     * keeps an old text: only invalidateNames or clearCaches makes new data appear.
     */
    private static String text(IJavaElement element) {
        CoverageTextProvider.clearClassCoverage();
        CoverageTextProvider.refreshElement(null, element, null);
        return CoverageTextProvider.getCoverageText(null, element);
    }

    @Test
    public void unitTypeAndMethodTextFollowTheData() throws Exception {
        CoverageTextProvider.clearCaches();
        IType cov = project.findType("p.Cov");
        assertEquals("66", text(cov.getCompilationUnit()));
        assertEquals("66", text(cov));
        // Method texts are read without their own refresh; they depend on the type refresh done by
        // the call above.
        assertEquals("80", CoverageTextProvider.getCoverageText(null, cov.getMethod("max", new String[] {"I", "I"})));
        assertEquals("0", CoverageTextProvider.getCoverageText(null, cov.getMethod("never", new String[0])));
    }

    @Test
    public void invalidatedNamesAndClearedCachesShowNewData() throws Exception {
        CoverageTextProvider.clearCaches();
        IType cov = project.findType("p.Cov");
        assertEquals("66", text(cov));
        TestSupport.writeCoverage(project.getProject(), "p.Cov", "line 4 0:1\nline 11 0:1\n");
        assertEquals("the text is cached", "66", text(cov));
        // Invalidating p.Cov is what brings in the rewritten data, which reads as "100".
        CoverageTextProvider.invalidateNames(new String[] {"p.Cov"});
        assertEquals("100", text(cov));
        TestSupport.writeCoverage(project.getProject(), "p.Cov", "line 4 0:0\n");
        CoverageTextProvider.clearCaches();
        assertEquals("0", text(cov));
        // Restores the shared data and empties the caches, so the order of the tests does not
        // matter.
        TestSupport.writeCoverage(project.getProject(), "p.Cov", TestSupport.COV_DATA);
        CoverageTextProvider.clearCaches();
    }
}
