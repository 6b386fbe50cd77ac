/*
 * Runs as the Eclipse application for the tests. The main thread starts the IDE workbench, while a
 * daemon thread waits for the workbench and an active window and then runs the JUnit classes
 * inside syncExec on the UI thread. The two threads share only failed. It stays -1 until a run of
 * at least one test ends, and start returns the IDE's own exit value only when failed is 0. The
 * runner closes the workbench when it is done, which is what lets start return.
 */
package com.lanvotro.eclipse.coverage.tests;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.application.IDEApplication;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the IDE, runs the test classes in its workbench on the UI thread, prints each failure and
 * "N passed, N failed", closes the workbench and exits with 1 when a test failed or none ran.
 * The test classes are loaded by name once the workbench runs, so that the plug-in starts as it does in use.
 */
public class TestApplication implements IApplication {
    /**
     * Simple names in com.lanvotro.eclipse.coverage. If one can't be loaded, the catch below
     * prints the error and no test runs, so failed stays -1 and the exit is 1.
     */
    private static final String[] TESTS = {"StartTest", "CoverageTextTest", "RulerTest", "SummaryViewTest",
        "PropertyPageTest", "ContributionsTest"};

    /**
     * Volatile because the runner thread writes it and the main thread reads it after the
     * workbench returns.
     */
    private volatile int failed = -1;

    public Object start(IApplicationContext context) throws Exception {
        Thread runner = new Thread(this::runTests, "tests");
        // A daemon thread can't keep the JVM alive once the workbench has returned.
        runner.setDaemon(true);
        runner.start();
        // Blocks in the workbench's event loop until the runner calls workbench.close.
        Object exit = new IDEApplication().start(context);
        return failed == 0 ? exit : Integer.valueOf(1);
    }

    private void runTests() {
        try {
            // A running workbench may still have no window, so a second loop checks for an active
            // window on the UI thread.
            while (!PlatformUI.isWorkbenchRunning()) {
                Thread.sleep(100);
            }
            IWorkbench workbench = PlatformUI.getWorkbench();
            Display display = workbench.getDisplay();
            boolean[] up = {false};
            while (!up[0]) {
                Thread.sleep(100);
                // getActiveWorkbenchWindow is asked on the UI thread through syncExec; the
                // one-element array carries the answer back to this thread.
                display.syncExec(() -> up[0] = workbench.getActiveWorkbenchWindow() != null);
            }
            display.syncExec(() -> {
                // In automated mode error dialogs don't block, so an error popup can't stop the
                // run.
                ErrorDialog.AUTOMATED_MODE = true;
                try {
                    Class<?>[] classes = new Class<?>[TESTS.length];
                    for (int i = 0; i < TESTS.length; i++) {
                        classes[i] = Class.forName("com.lanvotro.eclipse.coverage." + TESTS[i]);
                    }
                    // The tests run on the UI thread, where their Display.getCurrent() calls work.
                    Result result = new JUnitCore().run(classes);
                    for (Failure failure : result.getFailures()) {
                        System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
                    }
                    int passed = result.getRunCount() - result.getFailureCount();
                    System.out.println(passed + " passed, " + result.getFailureCount() + " failed");
                    // A run with no tests leaves -1, so it also exits 1.
                    failed = result.getRunCount() == 0 ? -1 : result.getFailureCount();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Runs after a failed or thrown run too, so IDEApplication.start always gets to
                // return.
                workbench.close();
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void stop() {
    }
}
