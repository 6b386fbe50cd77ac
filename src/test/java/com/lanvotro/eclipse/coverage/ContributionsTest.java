/*
 * Drives the plug-in's contributions through the workbench's registries and dialogs as a user
 * would, then reads back what was stored, zipped, logged or cached. Dialogs open without blocking,
 * so the test works on live pages and closes them in finally. Project tests create a Java project
 * through TestSupport and delete it in finally, and they wait for background jobs before checking
 * results. All tests share the plug-in's preference store.
 */
package com.lanvotro.eclipse.coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanvotro.common.util.AgitatorTroubleshootingZip;
import com.lanvotro.eclipse.core.PluginException;
import com.lanvotro.eclipse.core.resources.DotAgitatorFile;
import com.lanvotro.eclipse.coverage.util.CoverageToolInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The preference page, the window's show / hide action, the export wizard, the classpath variable, the JUnit run
 * listener and the coverage tool info, each through its plugin.xml contribution as the workbench makes it.
 */
public class ContributionsTest {

    /**
     * Depth-first search that also checks the starting control, so results come in control-tree
     * order and get(0) is the first match. A control that is not a Composite has no children.
     */
    private static <T extends Control> List<T> controls(Control control, Class<T> type, List<T> found) {
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        Control[] children = control instanceof Composite ? ((Composite) control).getChildren() : new Control[0];
        for (int i = 0; i < children.length; i++) {
            controls(children[i], type, found);
        }
        return found;
    }

    @Test
    public void preferencePageRadioGroupStoresTheRulerType() {
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "com.lanvotro.eclipse.coverage.preferences", null, null);
        // Non-blocking open lets the test act on the page while the dialog is up; finally closes
        // it.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            CoveragePreferences page = (CoveragePreferences) dialog.getSelectedPage();
            List<Button> radios = controls(page.getControl(), Button.class, new ArrayList<>());
            // Only radio-style buttons are kept, so any check boxes on the page do not count.
            radios.removeIf(button -> (button.getStyle() & SWT.RADIO) == 0);
            assertEquals("extended, abbreviated and off", 3, radios.size());
            // In SWT, setSelection on one radio does not clear its siblings and sends no Selection
            // event. So all are cleared first, and the event is fired by hand for the page to
            // record the choice.
            radios.forEach(radio -> radio.setSelection(false));
            radios.get(0).setSelection(true);
            radios.get(0).notifyListeners(SWT.Selection, null);
            assertTrue(page.performOk());
            assertEquals(CoveragePreferences.COVERAGE_EXTENDED, AgitatorCoveragePlugin.getDefault().getPreferenceStore()
                .getInt(CoveragePreferences.COVERAGE_RULER_TYPE));
        } finally {
            dialog.close();
        }
    }

    @Test
    public void windowShowOrHideActionTogglesTheStoredValue() {
        // The test compares with the starting value, so it passes whichever way the preference was
        // set before.
        boolean shown = AgitatorCoveragePlugin.getDefault().getPreferenceStore().getBoolean(CoveragePreferences.SHOW_COVERAGE);
        TestSupport.windowAction("com.lanvotro.eclipse.coverage.showOrHide").run();
        assertNotEquals(shown, AgitatorCoveragePlugin.getDefault().getPreferenceStore().getBoolean(CoveragePreferences.SHOW_COVERAGE));
    }

    @Test
    public void exportWizardZipsTheSettingsFileAndTheSystemSummary() throws Exception {
        IJavaProject project = TestSupport.createProject("export");
        TestSupport.writeSettings(project.getProject());
        File zip = new File(Files.createTempDirectory("export").toFile(), "report.zip");
        try {
            IExportWizard wizard = (IExportWizard) PlatformUI.getWorkbench().getExportWizardRegistry()
                .findWizard("com.lanvotro.eclipse.coverage.troubleshootingReport").createWizard();
            wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
            WizardDialog dialog = new WizardDialog(TestSupport.page().getWorkbenchWindow().getShell(), wizard);
            dialog.setBlockOnOpen(false);
            dialog.open();
            WizardPage page = (WizardPage) wizard.getPages()[0];
            Text path = controls(page.getControl(), Text.class, new ArrayList<>()).get(0);
            // Empty and relative paths must leave the page incomplete; only the absolute path
            // completes it.
            path.setText("");
            assertFalse(page.isPageComplete());
            path.setText("relative.zip");
            assertFalse(page.isPageComplete());
            path.setText(zip.getAbsolutePath());
            assertTrue(page.isPageComplete());
            Combo projects = controls(page.getControl(), Combo.class, new ArrayList<>()).get(0);
            projects.select(projects.indexOf("export"));
            assertTrue(wizard.performFinish());
            dialog.close();
            // Waits for background jobs before opening the zip, since finishing may leave work to
            // them.
            TestSupport.waitForJobs();
            try (ZipFile entries = new ZipFile(zip)) {
                assertTrue(entries.getEntry(DotAgitatorFile.FILE_NAME) != null);
                assertTrue(entries.getEntry(AgitatorTroubleshootingZip.SUMMARY_ENTRY) != null);
            }
        } finally {
            TestSupport.delete(project);
        }
    }

    @Test
    public void classpathVariableInitializerRunsWhenJdtAsksForItsVariable() {
        List<Throwable> logged = new ArrayList<>();
        // Records the exception of every status logged while the listener is attached; it may be
        // null, which the instanceof check below handles.
        ILogListener listener = (IStatus status, String plugin) -> logged.add(status.getException());
        Platform.addLogListener(listener);
        try {
            // Asking JDT for the variable makes it run the contributed initializer; finally
            // removes the listener so later logging is not collected.
            JavaCore.getClasspathVariable(""); // the variable's hidden name
        } finally {
            Platform.removeLogListener(listener);
        }
        // the initializer looks for a hidden file in a hidden bundle, finds none and logs it
        assertTrue(logged.stream().anyMatch(e -> e instanceof PluginException));
    }

    @Test
    public void finishedJUnitRunReloadsTheCoverage() throws Exception {
        IJavaProject project = TestSupport.createProject("junit", "p/Cov.java", TestSupport.COV_SOURCE,
            "p/CovTest.java", "package p;\npublic class CovTest extends junit.framework.TestCase {\n"
                + "    public void testMax() { assertEquals(2, new Cov().max(1, 2)); }\n}\n");
        try {
            List<IClasspathEntry> classpath = new ArrayList<>(List.of(project.getRawClasspath()));
            // A JUnit library entry is added so CovTest compiles; the full build and the wait for
            // jobs finish before the launch.
            classpath.add(JavaCore.newLibraryEntry(new org.eclipse.core.runtime.Path("/usr/share/java/junit.jar"), null, null));
            project.setRawClasspath(classpath.toArray(new IClasspathEntry[0]), null);
            project.getProject().build(IncrementalProjectBuilder.FULL_BUILD, null);
            TestSupport.waitForJobs();
            TestSupport.writeSettings(project.getProject());
            TestSupport.writeCoverage(project.getProject(), "p.Cov", TestSupport.COV_DATA);
            IType cov = project.findType("p.Cov");
            // Loads p.Cov's text from COV_DATA first, so the later change is seen as a reload.
            CoverageTextProvider.refreshElement(null, cov, null);
            assertEquals("66", CoverageTextProvider.getCoverageText(null, cov));

            ILaunchManager launches = DebugPlugin.getDefault().getLaunchManager();
            ILaunchConfigurationWorkingCopy config = launches.getLaunchConfigurationType("org.eclipse.jdt.junit.launchconfig")
                .newInstance(null, "CovTest");
            config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, "junit");
            config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, "p.CovTest");
            // The JUnit 3 loader matches CovTest, which extends junit.framework.TestCase.
            config.setAttribute("org.eclipse.jdt.junit.TEST_KIND", "org.eclipse.jdt.junit.loader.junit3");
            config.launch(ILaunchManager.RUN_MODE, null);
            // The reload comes asynchronously after the run ends, so the empty text is polled for
            // instead of checked once.
            TestSupport.waitUntil("the run ends and the coverage reloads",
                () -> CoverageTextProvider.getCoverageText(null, cov).isEmpty());
        } finally {
            TestSupport.delete(project);
        }
    }

    @Test
    public void coverageToolInfoIsUnknownWithoutAnAgent() throws Exception {
        // The default VM has no coverage agent, yet its install path is still reported. create
        // with an empty temporary folder and that VM's java binary is unknown as well.
        IVMInstall vm = JavaRuntime.getDefaultVMInstall();
        CoverageToolInfo info = CoverageToolInfo.forInstall(vm);
        assertTrue(info.isUnknown());
        assertEquals(vm.getInstallLocation().getAbsolutePath(), info.getInstallPath());
        File folder = Files.createTempDirectory("noagent").toFile();
        assertTrue(CoverageToolInfo.create(folder, new File(vm.getInstallLocation(), "bin/java")).isUnknown());
    }
}
