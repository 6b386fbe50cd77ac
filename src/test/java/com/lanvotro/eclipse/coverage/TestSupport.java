/*
 * Helpers used by every test class here: they build a Java project in the running workspace, write
 * the settings and coverage files the plug-in reads, open editors, find contributed actions and
 * pump the UI event loop. Everything must run on the UI thread, because the waits call
 * Display.getCurrent(), which is null on other threads. TestApplication runs the tests there.
 */
package com.lanvotro.eclipse.coverage;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.WorkbenchWindow;

/** Java projects, settings and coverage data files for the tests, and waiting on the UI thread. */
class TestSupport {
    /** The class of the tests' coverage data, with its lines numbered as the data names them. */
    static final String COV_SOURCE = "package p;\n" //1
            + "\n"
            + "public class Cov {\n" //3
            + "    public int max(int a, int b) {\n" //4
            + "        if (a > b) {\n" //5
            + "            return a;\n" //6
            + "        }\n"
            + "        return b;\n" //8
            + "    }\n"
            + "    public void never() {\n" //10
            + "        System.out.println();\n" //11
            + "    }\n"
            + "}\n" + "//\n".repeat(120);

    /** 4 of 6 entries ran: the class 66 %, max 80 %, never 0 %; line 5 a partly covered branch pair. */
    static final String COV_DATA = "# p.Cov\n"
            + "line 4 0:3\nline 5 1:2 0:0\nline 6 0:2\nline 8 0:1\nline 11 0:0\n"
            + "method max(int,int) 4 5 6 8\nmethod never() 11\n";

    /** A Java project with a source folder, the running JRE, the given sources (path, text, ...), built. */
    static IJavaProject createProject(String name, String... pathsAndSources) throws Exception {
        // A handle only; create throws if a project of that name is left over, so each test must
        // delete its project.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(null);
        project.open(null);
        IProjectDescription description = project.getDescription();
        // Replaces the project's natures with the Java nature alone.
        description.setNatureIds(new String[] {JavaCore.NATURE_ID});
        project.setDescription(description, null);
        IFolder src = project.getFolder("src");
        src.create(true, true, null);
        IJavaProject javaProject = JavaCore.create(project);
        // The classpath is only the src folder and the running JRE's container.
        javaProject.setRawClasspath(new IClasspathEntry[] {JavaCore.newSourceEntry(src.getFullPath()),
            JavaRuntime.getDefaultJREContainerEntry()}, null);
        // Arguments alternate path and text. An odd count throws ArrayIndexOutOfBoundsException
        // when the last path has no text.
        for (int i = 0; i < pathsAndSources.length; i += 2) {
            writeFile(src.getFile(pathsAndSources[i]), pathsAndSources[i + 1]);
        }
        // The build and the resource changes start jobs, and findType and the editors need them
        // finished, hence the wait.
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        waitForJobs();
        return javaProject;
    }

    static void writeFile(IFile file, String text) throws Exception {
        // Creates each missing parent folder from the top down. i starts at 2 because segment 1 is
        // the project: for /start/src/p/Hello.java, i = 2 makes src and i = 3 makes src/p before
        // the file is written.
        for (int i = 2; i < file.getFullPath().segmentCount(); i++) {
            IFolder folder = file.getProject().getFolder(file.getFullPath().uptoSegment(i).removeFirstSegments(1));
            if (!folder.exists()) {
                folder.create(true, true, null);
            }
        }
        ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        // An existing file is overwritten with force true and no local history; otherwise the file
        // is created.
        if (file.exists()) {
            file.setContents(in, true, false, null);
        } else {
            file.create(in, true, null);
        }
    }

    /** Sets the project's lanvotro directory to its folder .lanvotro in the settings file. */
    static void writeSettings(IProject project) throws Exception {
        writeFile(project.getFile(".agitator"), "lanvotro.dir=.lanvotro\n");
    }

    /** Writes a class's coverage data file, as the coverage agent would after a run. */
    static void writeCoverage(IProject project, String className, String data) throws Exception {
        // Written with java.io, so the workspace sees no resource change. Tests call refreshAll or
        // a clear action to make open rulers pick up new data.
        File dir = new File(project.getLocation().toFile(), ".lanvotro/coverage");
        dir.mkdirs();
        // The file is named after the class's qualified name plus .cov and replaces any earlier
        // one.
        Files.write(new File(dir, className + ".cov").toPath(), data.getBytes(StandardCharsets.UTF_8));
    }

    static ICompilationUnit unit(IJavaProject project, String path) {
        // The path is relative to src, as createProject takes it.
        return (ICompilationUnit) JavaCore.create(project.getProject().getFile(new Path("src/" + path)));
    }

    static IWorkbenchPage page() {
        // The active window is null before the workbench window is up, and this call then throws
        // NullPointerException; TestApplication waits for a window before running tests.
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    static IEditorPart openEditor(IJavaProject project, String path) throws Exception {
        IEditorPart editor = IDE.openEditor(page(), project.getProject().getFile(new Path("src/" + path)));
        // Processing events lets the plug-in's part listener add the ruler before callers look for
        // it.
        processEvents();
        return editor;
    }

    /** Runs the UI thread's pending events until the condition holds; fails after 20 seconds. */
    static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is 20 seconds from now; each pass through the loop asserts it hasn't
        // passed.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            // Events run on this thread rather than the thread just sleeping, so work posted to
            // the display can progress. When nothing is pending, a 20 ms no-op timer makes sleep
            // return, so the condition and deadline are rechecked at least every 20 ms.
            if (!Display.getCurrent().readAndDispatch()) {
                Display.getCurrent().timerExec(20, () -> { });
                Display.getCurrent().sleep();
            }
        }
    }

    static void processEvents() {
        // Returns once the queue is empty; it doesn't wait for jobs or timers.
        while (Display.getCurrent().readAndDispatch()) {
        }
    }

    static void waitForJobs() {
        // Idle means no job is running or waiting. The events those jobs posted are then
        // processed.
        waitUntil("the jobs end", () -> Job.getJobManager().isIdle());
        processEvents();
    }

    /** The action of the plug-in's window menu that the workbench made for the action set's action. */
    static IAction windowAction(String id) {
        // Reaches the menu bar through the internal WorkbenchWindow. The plug-in's menu and its
        // item may be wrapped in SubContributionItems, so both are unwrapped.
        IContributionManager menu = (IContributionManager) unwrap(((WorkbenchWindow) page().getWorkbenchWindow())
            .getMenuBarManager().find("com.lanvotro.eclipse.coverage.menu"));
        return ((ActionContributionItem) unwrap(menu.find(id))).getAction();
    }

    private static IContributionItem unwrap(IContributionItem item) {
        // Recurses through nested wrappers until it reaches an item that isn't a
        // SubContributionItem.
        return item instanceof SubContributionItem ? unwrap(((SubContributionItem) item).getInnerItem()) : item;
    }

    static void delete(IJavaProject project) throws Exception {
        // Editors are closed without saving first, so none has the project's files open when the
        // project and its contents are deleted.
        page().closeAllEditors(false);
        project.getProject().delete(true, true, null);
        processEvents();
    }
}
