package com.lanvotro.eclipse.coverage.wizards;

import com.lanvotro.eclipse.core.util.PluginUtils;
import com.lanvotro.lib.NoObfuscation;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard for exporting troubleshooting info for an Lanvotro project.
 */
public class ExportTroubleShootingReportWizard extends Wizard implements IExportWizard, NoObfuscation {
    
    /** The page that displays the export options. */
    private TroubleshootingReportPage exportReportPage;
    
    /** The title displayed on the wizard's window. */
    private static String windowTitle = decode(prepare(""));

    /**
     * Initializes the wizard.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        setWindowTitle(windowTitle);
    }
    
    /**
     * Creates and adds the wizard pages.
     */
    public void addPages() {
        IJavaProject selectedProject = PluginUtils.getSelectedJavaProject();
    	exportReportPage = new TroubleshootingReportPage(selectedProject);
        addPage(exportReportPage);
    }

    /**
     * Called when the user presses Finish.
     */
    public boolean performFinish() {
        return exportReportPage.performExport();
    }

    /**
     * Called when the user presses Cancel.
     */
    public boolean performCancel() {
        return true;
    }

    /**
     * This wizard has a single page, so no Previous/Next buttons are shown.
     */
    public boolean needsPreviousAndNextButtons() {
        return false;
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
