/*
 * Listens to JUnit test runs and asks the plugin to refresh coverage whenever a run ends normally.
 * Every other callback, including a stopped or terminated run, does nothing.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.jdt.junit.ITestRunListener;

/**
 * Listen to JUnit test runs and refresh the coverage display whenever a run of tests ends.
 */
public class TestRunCoverageListener implements ITestRunListener {

    public TestRunCoverageListener() {
    }

    public void testEnded(String testId, String testName) {

    }

    public void testFailed(int status, String testId, String testName, String trace) {

    }

    public void testReran(String testId, String testClass, String testName, int status, String trace) {

    }

    public void testRunEnded(long elapsedTime) {
        // Called once per finished run; the null argument names no specific classes to refresh.
        AgitatorCoveragePlugin.getDefault().refreshCoverage(null);
    }

    public void testRunStarted(int testCount) {

    }

    public void testRunStopped(long elapsedTime) {

    }

    public void testRunTerminated() {

    }

    public void testStarted(String testId, String testName) {

    }
    
}
