package com.lanvotro.eclipse.coverage;

import com.lanvotro.coverage.CoverageManager;
import com.lanvotro.eclipse.core.LanvotroException;
import com.lanvotro.eclipse.core.resources.DotAgitatorFile;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Iterates over projects to identify coverage data directories.
 */
public class CoverageRefreshJob extends WorkspaceJob {
	private static String[] strings = {
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")) };

	/** Instantiates the job. */
	public CoverageRefreshJob(String name) {
		super(name);
	}

	/**
	 * Runs the coverage refresh in the workspace as an atomic operation.
	 * 
	 * @param monitor
	 *            Progress monitor that shows to the user the operation is
	 *            running.
	 * @return IStatus result of the operation
	 */
	public IStatus runInWorkspace(IProgressMonitor monitor)
			throws CoreException {
		try {
			refreshProjects();
			AgitatorCoveragePlugin.getDefault().refreshCoverage(null);
			return Status.OK_STATUS;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Refresh all open projects that have the required nature.
	 * 
	 * @throw CoreException upon accessing or reading resources.
	 */
	protected void refreshProjects() throws CoreException {
		// find projects
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();

		// remember original coverage dir in CoverageManager
		File origCoverDir = CoverageManager.getCoverageDir();

		try {
			for (int i = 0; projects != null && i < projects.length; i++) {
				try {
					if (projects[i].isOpen()
							&& projects[i].hasNature(strings[1])) {
						refreshProject(projects[i]);
					}
				} catch (Exception ex) {
					IStatus status = new Status(IStatus.ERROR, strings[2], 0,
							strings[3] + projects[i], ex);
					throw new CoreException(status);
				}
			}
		} finally {
			if (origCoverDir != null)
				CoverageManager.setCoverageDir(origCoverDir);
		}
	}

	/** Refresh a single project */
	protected void refreshProject(IProject project) throws LanvotroException, IOException {
		// get the lanvotro folder, if there is one
		if (!AgitatorCoveragePlugin.hasDotAgitatorFileForProject(project))
			return;

		DotAgitatorFile dotAFile = new DotAgitatorFile(project);
		if (dotAFile != null && dotAFile.getLanvotroDir() != null) {
			CoverageManager.setCoverageDir(new File(
					dotAFile.getLanvotroDir() + strings[0]));
			CoverageManager.setLastModified();
		}
	}

	private static char[] decodeChars(String encoded) {
		char[] store = encoded.toCharArray();
		if (store.length == 1) {
			store[0] ^= 'D';
			return store;
		}
		return store;
	}

	private static String decodeString(char[] store) {
		int len = store.length;
		for (int i = 0; i < len; i++) {
			int keyChar;
			switch (i % 5) {
			case 0:
				keyChar = '|';
				break;
			case 1:
				keyChar = '1';
				break;
			case 2:
				keyChar = '(';
				break;
			case 3:
				keyChar = 'd';
				break;
			default:
				keyChar = 'D';
			}
			store[i] ^= keyChar;
		}
		return (new String(store)).intern();
	}
}
