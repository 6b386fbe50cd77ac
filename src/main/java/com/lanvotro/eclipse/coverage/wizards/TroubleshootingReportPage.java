/*
 * Builds the only page of the troubleshooting export wizard and supplies the data the background
 * zip job needs. createControl lays out a destination path field with a browse button and a
 * read-only project combo filled from the workspace's Java projects. Edits to the path re-run
 * validatePage through PageCompleteListener, which sets page completion. performExport copies the
 * combo choice into selectedProject and schedules a TroubleshootingZipJob, which calls back
 * through the package-level static accessors to collect the file list and system summary.
 * createControl must run before performExport, because performExport reads the combo and project
 * array that createControl creates.
 */
package com.lanvotro.eclipse.coverage.wizards;

import com.lanvotro.common.util.LanvotroProperties;
import com.lanvotro.common.util.ArrayUtil;
import com.lanvotro.eclipse.core.resources.DotAgitatorFile;
import com.lanvotro.eclipse.core.util.HelpSupport;
import com.lanvotro.eclipse.core.util.ImageUtils;
import com.lanvotro.eclipse.core.util.PluginUtils;
import com.lanvotro.eclipse.coverage.AgitatorCoveragePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardExportResourcesPage;

/**
 * The only page in ExportTroubleShootingReportWizard.
 */
public class TroubleshootingReportPage extends WizardExportResourcesPage {
    /** Project combo box */
    Combo projectCombo;

    /** Included Java projects */
    private IJavaProject[] javaProjects;
    
    /** Export path text field. */
    private Text pathText;

    /** Export path browse button. */
    private Button browseButton;
    
    /** The listener for destination field changes. */
    private Listener changeListener = new PageCompleteListener(this);
    
    /** The selected project, if any. */
    private IJavaProject selectedProject;
    
    /**
     * Text constants looked up by index throughout the page, each built at class load through
     * prepare and decode; the indices used below must stay aligned with this order.
     */
    private static String[] strings = {
    	// 0
    	decode(prepare("")),
    	decode(prepare("")),
    	decode(prepare("")),
    	decode(prepare("")),
    	decode(prepare("")),
    	// 5
    	decode(prepare("")),
    	decode(prepare("")),
    	decode(prepare("")),
    	decode(prepare("")),
    	decode(prepare("")),
    	// 10
    	decode(prepare("")),
    	decode(prepare("")),
    	decode(prepare("")),
    	decode(prepare("")),
    	decode(prepare("")),
    	// 15
    	decode(prepare("")),
    	decode(prepare("")),
    	decode(prepare("")),
    	decode(prepare("")),
    	decode(prepare("")),
    	// 20
    	decode(prepare("")),
    	decode(prepare("")),
    	decode(prepare("")),
    	decode(prepare("")),
    	decode(prepare(""))
    };

    /**
     * Collects the files for the zip; it runs from the job, after performExport has fixed
     * selectedProject. With no project only workspace-level logs are gathered.
     */
    private ArrayList buildExportFileList() throws Exception {
    	ArrayList exportFileList = new ArrayList();
		if (selectedProject != null) {
    		IProject project = selectedProject.getProject();
    		DotAgitatorFile dotAgitFile = new DotAgitatorFile(project);
    		// The project's settings file and the two siblings next to it are added without an
    		// existence check, unlike the console log and error log below.
    		exportFileList.add(dotAgitFile.getFile());
    		File agitatorFolder = dotAgitFile.getFile().getParentFile();
    		File projectConfigFile = new File(agitatorFolder, strings[6]);
    		exportFileList.add(projectConfigFile);
    		File automationConfigFile = new File(agitatorFolder, strings[2]);
    		exportFileList.add(automationConfigFile);
			File lanvotroDir = new File(dotAgitFile.getLanvotroDir());
			// The name is strings[8], then the project name, then strings[4]; for a project named
			// demo the middle part is demo. The file sits beside the folder returned by
			// getLanvotroDir.
			File consoleLog = new File(lanvotroDir.getParentFile(), strings[8] + project.getName() + strings[4]);
			if (consoleLog.exists()) {
				exportFileList.add(consoleLog);
			}
    	}
		File workspaceDir = PluginUtils.getFile(ResourcesPlugin.getWorkspace().getRoot());
		File errorLog = new File(new File(workspaceDir, strings[3]), strings[1]);
		if (errorLog.exists()) {
			exportFileList.add(errorLog);
		}
		// The parts are joined by string concatenation rather than File(parent, child), so no
		// separator is inserted between them.
		File logFileDir = new File(workspaceDir.getAbsolutePath() + strings[7] + strings[5]);
		if (logFileDir.exists()) {
			// Only entries passing PrefixedFileFilter are added, in the order listFiles returns
			// them.
			File[] logFiles = logFileDir.listFiles(new PrefixedFileFilter());
			for (int i = 0; i < logFiles.length; i++) {
				exportFileList.add(logFiles[i]);
			}
		}
		return exportFileList;
	}

	/**
	 * A failure is logged and yields an empty summary, so the zip is still produced without it.
	 */
	private String readSystemSummary() {
		String s;
		try {
			s = PluginUtils.getSystemSummary();
		} catch (Exception e) {
			PluginUtils.logExceptionInfo(e, strings[5]);
			s = "";
		}
		return s;
	}

	/**
	 * The caller's project is only a preference; loadJavaProjects selects it if the workspace list
	 * contains it, otherwise it selects the first project.
	 */
	protected TroubleshootingReportPage(IJavaProject selectedProject) {
		super(strings[19], new StructuredSelection());
		this.selectedProject = selectedProject;
		setTitle(strings[19]);
		setDescription(strings[20]);
		setImageDescriptor(ImageUtils.getImageDescriptor(AgitatorCoveragePlugin.getDefault(), strings[21]));
	}
    
    public boolean performExport() {
        try {
        	// A read-only combo with no items reports -1, which makes the export project-less.
        	// Otherwise the index maps straight into javaProjects because loadJavaProjects adds
        	// names in array order.
        	if (projectCombo.getSelectionIndex()<0) {
        		selectedProject = null;
        	} else {
        		selectedProject = javaProjects[projectCombo.getSelectionIndex()];
        	}

            String zipFileName = getDestinationPath();
            File destinationFile = new File(zipFileName);
            // Overwriting an existing file needs confirmation; declining returns false, which
            // keeps the wizard open.
            if (destinationFile.exists()) {
                if (!MessageDialog.openConfirm(getShell(), strings[14], destinationFile.getName() + strings[13])) {
                    return false;
                }
            }

            // Scheduling returns at once, so Finish closes the wizard while the zip is still being
            // written on a job thread, which reports its own errors.
            TroubleshootingZipJob troubleshootJob = new TroubleshootingZipJob(this, destinationFile);
            troubleshootJob.setUser(true);
            troubleshootJob.schedule();
            return true;
        } catch (Exception ex) {
            // Any failure before scheduling is shown to the user, and false keeps the page open.
            PluginUtils.displayExceptionInfo(getShell(), ex, strings[5]);
        }
        return false;
    }
	
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		HelpSupport.setHelp(parent, strings[16]);
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setFont(parent.getFont());
		
		// Build the top/parent row
		createFileSection(container);
		// The project section is built after the path row, so the Modify event from the default
		// path text is handled before the combo exists. Validation does not touch the combo.
		createProjectSection(container);
		
        // Set the initial state
        validatePage();

		// validatePage has just set an error for an invalid default path; clearing it keeps the
		// page from opening with an error shown.
		setErrorMessage(null);	// should not initially have error message
		setMessage(null);		// but should have header message from super
		
		setControl(container);
	}
    
    private final void createFileSection(Composite parent) {
        Composite fileContainer = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Three columns hold the label, the path field and the browse button on one row.
        layout.numColumns = 3;
        fileContainer.setLayout(layout);
        fileContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fileContainer.setFont(parent.getFont());
		
		// destination specification group
		Label pathLabel = new Label(fileContainer, SWT.NONE);
		pathLabel.setText(strings[15]);
		pathLabel.setFont(parent.getFont());
		
		createPathRow(fileContainer);
    }
    
    private void createPathRow(Composite parent) {
        Font font = parent.getFont();
		// destination name entry field
		pathText = new Text(parent, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 250;
		pathText.setLayoutData(data);
		pathText.setFont(font);
		
		// destination browse button
		browseButton = new Button(parent, SWT.PUSH);
		browseButton.setText(strings[17]);
		browseButton.setFont(font);
		
		setButtonLayoutData(browseButton);
		
		browseButton.addSelectionListener(new BrowseButtonListener(this));
		
		// The listener is attached before the default text is set, so setText fires Modify and the
		// page's completion state reflects the default path from the start.
		pathText.addListener(SWT.Modify, changeListener);
		
		// default export path in the user's home directory
		String pathString = LanvotroProperties.USER_HOME
			+ File.separator
			+ strings[18];
		pathText.setText(pathString);
    }

    /**
     * Lets the user pick the destination through a save dialog; a cancelled dialog leaves the
     * field as it was.
     */
    private void browseForFile() {
		String initialPath = "";
    	
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setText(strings[24]);
		dialog.setFilterExtensions(new String[] { strings[22]});
		dialog.setFilterPath(initialPath);
		// The current field text is offered as the file name, so the dialog opens on the existing
		// choice.
		dialog.setFileName(getDestinationPath());
		String selectedFileName = dialog.open();

		if (selectedFileName == null) {
			return;
		}

		// The final path is rebuilt from the dialog's folder and file name and made absolute, so
		// it passes the absolute-path check in validatePage.
		IPath result = new Path(dialog.getFilterPath()).append(dialog.getFileName()).makeAbsolute();
		String resultString = result.toOSString();
		// The suffix check ignores letter case, so a name that already ends with strings[23] in
		// any case is not given a second copy.
		if (!resultString.toLowerCase().endsWith(strings[23])) {
			resultString += strings[23];
		}
		pathText.setText(resultString);
	}
    
    private String getDestinationPath() {
    	// Surrounding spaces are dropped, so validation and export both see the same trimmed path.
    	return pathText.getText().trim();
    }


    /**
     * Checks run in order: empty text, invalid path syntax, not absolute, an existing directory.
     * The first failure sets its message and returns false. An existing regular file passes,
     * because performExport asks before overwriting it; a missing parent folder is not checked.
     */
    private boolean validatePage() {
        String pathFieldContents = getDestinationPath();
        if (pathFieldContents.equals("")) {
            setMessage(null);
            setErrorMessage(strings[9]);
            return false;
        }

        // The empty Path exists only to reach the isValidPath instance method.
        IPath destinationPath = new Path("");
        if (!destinationPath.isValidPath(pathFieldContents)) {
            setErrorMessage(strings[11]);
            return false;
        }

        File destinationFile = new File(pathFieldContents);
        // A relative entry such as report.zip stops here.
        if (!destinationFile.isAbsolute()) {
            setErrorMessage(strings[12]);
            return false;
        }

        if (destinationFile.isDirectory()) {
            setErrorMessage(strings[10]);
            return false;
        }
        
        setErrorMessage(null);	// should not initially have error message
		setMessage(null);		// but should have header message from super
		return true;
    }

    protected void createDestinationGroup(Composite parent) {
        // empty method, don't want the parent creating path info
    }

    /**
     * Not used; the page's own widget listeners keep it up to date.
     */
    public void handleEvent(Event event) {
    }

	/**
	 * Builds a two-column row holding a label and a read-only combo, so the combo's selection is
	 * always one of the loaded projects.
	 */
	private final void createProjectSection(Composite parent) {
        Composite projectContainer = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        projectContainer.setLayout(layout);
        projectContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
        projectContainer.setFont(parent.getFont());
        
        // project combo group
        Label projectLabel = new Label(projectContainer, SWT.NONE);
        projectLabel.setText(strings[0]);
        projectLabel.setFont(parent.getFont());
        
        projectCombo = new Combo(projectContainer, SWT.READ_ONLY|SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 250;
        projectCombo.setLayoutData(data);
        projectCombo.setFont(parent.getFont());
        projectCombo.addSelectionListener(new ProjectComboListener(this));
        loadJavaProjects();
	}


    /**
     * Fills javaProjects and the combo in the same sorted order, so combo index i names
     * javaProjects[i].
     */
    private void loadJavaProjects() {
		IJavaModel javaModel = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
		try {
			javaProjects = javaModel.getJavaProjects();
		} catch (JavaModelException jme) {
			// If the Java model cannot be read, the combo stays empty and performExport treats the
			// export as having no project.
			javaProjects = new IJavaProject[0];
		}
		// Projects are sorted case-insensitively by name, so Beta sorts before alpha2 but after
		// Alpha.
		Arrays.sort(javaProjects, new ProjectNameComparator(this));
		for (int i = 0; i < javaProjects.length; i++) {
			projectCombo.add(javaProjects[i].getProject().getName());
		}
		if (javaProjects.length > 0) {
			int index = 0;
			if (selectedProject != null) {
				index = ArrayUtil.indexOf(javaProjects, selectedProject);
				if (index < 0) {
					index = 0;
				}
			}
			projectCombo.select(index);
		}
	}

    /**
     * Besides returning the result, this call updates the page's error message as a side effect.
     */
    static boolean isPageValid(TroubleshootingReportPage page) {
		return page.validatePage();
	}

	/**
	 * These static accessors give the listener and job classes in this package access to private
	 * members of a page instance.
	 */
	static IJavaProject getSelectedProject(TroubleshootingReportPage page) {
		return page.selectedProject;
	}

	static ArrayList getExportFileList(TroubleshootingReportPage page) throws Exception {
		return page.buildExportFileList();
	}

	static String getSystemSummaryOf(TroubleshootingReportPage page) {
		return page.readSystemSummary();
	}

	static void browseFor(TroubleshootingReportPage page) {
		page.browseForFile();
	}

	/**
	 * Only a one-character string gets this extra XOR; empty or longer strings reach decode
	 * unchanged.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3c;
		}
		return chars;
	}

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decode(char[] chars) {
		// XORs each character in place with a key chosen by index modulo 5, for example index 6
		// uses 67, then interns the result.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 63;
					break;
				case 1:
					key = 67;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 60;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
