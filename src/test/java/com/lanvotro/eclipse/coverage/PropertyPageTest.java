/*
 * Before each test, writes a settings file with two exclusion patterns, registers an extra
 * ProjectCoverageSettings and opens the project property dialog on the coverage page; after each
 * test, closes the dialog and deletes the project. Private editors and the SWT list inside them
 * are reached by reflection, and the page's results are read back through DotAgitatorFile and the
 * Settings stub.
 */
package com.lanvotro.eclipse.coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvotro.eclipse.core.resources.DotAgitatorFile;
import com.lanvotro.eclipse.core.util.StringListFieldEditor;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.dialogs.PropertyDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The project property page, made by the workbench's property dialog for a Java project. */
public class PropertyPageTest {
    private IJavaProject project;
    private PropertyDialog dialog;
    private AgitatorProjectPropertiesPage page;
    private final Settings extra = new Settings();

    /** Settings that another plug-in adds to the page. */
    static class Settings implements ProjectCoverageSettings {
        boolean created;
        IProject applied;
        boolean reset;

        public FieldEditor createFieldEditor(IJavaProject javaProject, Composite parent) {
            created = true;
            return new StringFieldEditor("extra", "Extra", parent);
        }

        public void applyToProject(IProject project, Shell shell) {
            applied = project;
        }

        public void reset() {
            reset = true;
        }
    }

    @Before
    public void openPage() throws Exception {
        project = TestSupport.createProject("properties");
        TestSupport.writeFile(project.getProject().getFile(".agitator"), "exclusions=gen/**,a/b\n");
        // Registered before the dialog opens, so the page finds it while building its controls.
        AgitatorProjectPropertiesPage.addExtraField(extra);
        dialog = PropertyDialog.createDialogOn(TestSupport.page().getWorkbenchWindow().getShell(),
            "com.lanvotro.eclipse.coverage.properties", project);
        dialog.setBlockOnOpen(false);
        dialog.open();
        page = (AgitatorProjectPropertiesPage) dialog.getSelectedPage();
    }

    @After
    public void close() throws Exception {
        dialog.close();
        TestSupport.delete(project);
    }

    private Object field(String name) throws Exception {
        Field field = AgitatorProjectPropertiesPage.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(page);
    }

    private static org.eclipse.swt.widgets.List list(ExclusionPatternsEditor editor) throws Exception {
        Field field = StringListFieldEditor.class.getDeclaredField("list");
        field.setAccessible(true);
        return (org.eclipse.swt.widgets.List) field.get(editor);
    }

    @Test
    public void fieldEditorsLoadFromAndSaveToTheSettingsFile() throws Exception {
        ExclusionPatternsEditor exclusions = (ExclusionPatternsEditor) field("exclusions");
        assertEquals(Arrays.asList("a/b", "gen/**"), Arrays.asList(list(exclusions).getItems()));
        // Adding straight to the SWT list skips the editor's validator; the saved set below shows
        // performOk stores it anyway.
        list(exclusions).add("lib/**");
        // the coverage folder's name is hidden (empty): no folder passes CoverageDirectoryFieldEditor's check
        assertFalse(page.isValid());

        // performOk succeeds even though the page reported itself invalid just above.
        assertTrue(page.performOk());
        DotAgitatorFile saved = new DotAgitatorFile(project.getProject());
        assertEquals(new HashSet(Arrays.asList("a/b", "gen/**", "lib/**")), saved.getExclusionPatterns());

        exclusions.loadDefault();
        assertEquals(0, list(exclusions).getItemCount());
    }

    @Test
    public void exclusionPatternValidatorRefusesEmptyAndAbsolutePaths() throws Exception {
        // A non-null message means refusal; null means the pattern is accepted.
        PathInputValidator validator = new PathInputValidator((ExclusionPatternsEditor) field("exclusions"));
        assertNotNull(validator.isValid(""));
        assertNotNull(validator.isValid("/abs/**"));
        assertNull(validator.isValid("gen/**"));
    }

    @Test
    public void extraSettingsGetAFieldEditorAreAppliedOnOkAndResetOnDispose() throws Exception {
        assertTrue(extra.created);
        page.performOk();
        assertEquals(project.getProject(), extra.applied);
        assertFalse(extra.reset);
        // reset happens only when the dialog closes, not on performOk.
        dialog.close();
        assertTrue(extra.reset);
    }
}
