/*
 * Builds the troubleshooting zip on a background job. run chooses a data folder from the page's
 * selected project, or from the user home folder when there is none. It gathers the file list and
 * system summary through the page's static accessors and hands them with the destination file to
 * AgitatorTroubleshootingZip, whose update call does the work. Failures come back as a status from
 * PluginUtils.makeStatus instead of being thrown.
 */
package com.lanvotro.eclipse.coverage.wizards;

import com.lanvotro.common.util.LanvotroProperties;
import com.lanvotro.common.util.AgitatorTroubleshootingZip;
import com.lanvotro.eclipse.core.resources.DotAgitatorFile;
import com.lanvotro.eclipse.core.util.PluginUtils;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class TroubleshootingZipJob extends Job {
    private final TroubleshootingReportPage page;
    /**
     * The zip destination, which performExport has already confirmed for overwriting if it exists.
     */
    File reportFile;
    private static String[] strings = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))
    };

    public TroubleshootingZipJob(TroubleshootingReportPage page, File destinationFile) {
        // strings[2] is the job name shown while the job runs.
        super(strings[2]);
		this.page = page;
        this.reportFile = destinationFile;
    }

    protected IStatus run(IProgressMonitor monitor) {
        try {
        	// selectedProject was fixed by performExport before scheduling, so both reads here see
        	// the same project or null.
        	DotAgitatorFile dotAgitatorFile = TroubleshootingReportPage.getSelectedProject(page) == null ? null : new DotAgitatorFile(TroubleshootingReportPage.getSelectedProject(page).getProject());
            File coverageDataDirectoryCandidate;
            if (dotAgitatorFile != null) {
                coverageDataDirectoryCandidate = new File(dotAgitatorFile.getLanvotroDir());
            } else {
                // The suffix is appended by plain concatenation, so the code adds no separator
                // after the home path.
                coverageDataDirectoryCandidate = new File(LanvotroProperties.USER_HOME + strings[1]);
            }
            AgitatorTroubleshootingZip zip = new AgitatorTroubleshootingZip(coverageDataDirectoryCandidate, null,
            		reportFile, TroubleshootingReportPage.getExportFileList(page), TroubleshootingReportPage.getSystemSummaryOf(page));
            zip.update();
        } catch (Exception e) {
            // Any failure, including one from building the export list, is turned into a status
            // for the job framework.
            return PluginUtils.makeStatus(e, strings[0]);
        } finally {
            // done is called on both the success and the failure path.
            monitor.done();
        }
        return Status.OK_STATUS;
    }

    /**
     * Only a one-character string gets this extra XOR; empty or longer strings reach decode
     * unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(char[] chars) {
        // XORs each character in place with a key chosen by index modulo 5, for example index 4
        // uses 88, then interns the result.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
