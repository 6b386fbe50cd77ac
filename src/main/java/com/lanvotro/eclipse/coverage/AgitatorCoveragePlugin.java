/*
 * Eclipse UI plugin activator that follows the Java element selected in the workbench, adds a
 * coverage ruler to Java editors, and sets up a file logger and preference defaults. start
 * registers the instance as a window listener and passes every open window to windowOpened, which
 * adds it as a part listener and post-selection listener; stop undoes both in the same way.
 * Selection events update currentSelection and lastSelection and ask the coverage summary view to
 * refresh, while opened or activated editors get text editor support and one CoverageRuler. A
 * static field holds the single instance from construction until stop.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.common.util.LanvotroGUILogger;
import com.lanvotro.common.util.EvilTwin;
import com.lanvotro.common.util.StringUtility;
import com.lanvotro.eclipse.core.resources.DotAgitatorFile;
import com.lanvotro.eclipse.core.util.PluginUtils;
import com.lanvotro.eclipse.core.util.SelectionUtils;
import com.lanvotro.eclipse.core.util.TaskRunner;
import com.lanvotro.eclipse.core.util.TextEditorSupport;
import com.lanvotro.lib.NoObfuscation;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.osgi.framework.BundleContext;

public class AgitatorCoveragePlugin extends AbstractUIPlugin implements NoObfuscation, IWindowListener,
		IPartListener, ISelectionListener {
	/**
	 * Each public constant is computed at class load by passing a char array through prepareChars
	 * and then decodeString; ID is passed as the plugin id whenever an exception is logged.
	 */
	public static final String ID = decodeString(prepareChars(""));

	public static final String LOGFILE_NAME = decodeString(prepareChars(""));

	public static final String LINK_COV_SUMMARY = decodeString(prepareChars(""));

	public static final String COV_SORT_DIR = decodeString(prepareChars(""));
	//The shared instance.
	private static AgitatorCoveragePlugin plugin;
	/**
	 * currentSelection is the newest Java element selected outside the coverage summary view, and
	 * lastSelection is the one it replaced.
	 */
	private IJavaElement currentSelection;
	private IJavaElement lastSelection;

	public void refreshCoverage(String[] classNames) {
		// The reload work runs in a CoverageReloadTask that holds this plugin and the given class
		// names; TaskRunner decides how it is run.
		TaskRunner.run(new CoverageReloadTask(this, classNames));
	}

	public void setInitialSelection(
			final CoverageSummaryView coverageSummaryView,
			final ISelection selection) {
		// A selection that yields no Java element is ignored. Unlike selectionChanged, this does
		// not move the old currentSelection into lastSelection.
		final IJavaElement selectedElement = SelectionUtils.getJavaElement(selection);
		if (selectedElement == null) {
			return;
		}

		currentSelection = selectedElement;
		try {
			if (coverageSummaryView != null) {
				coverageSummaryView.setInitialSelectionAndForceRebuild();
			}
		} catch (Exception e) {
			//we don't know what view it is, no big deal.
		}
	}

	/**
	 * Post-selection callback from every window that windowOpened registered with. Example:
	 * selecting A and then B in an editor leaves currentSelection B and lastSelection A.
	 * Selections made inside the coverage summary view are skipped so the view keeps control of
	 * its own content.
	 */
	public void selectionChanged(final IWorkbenchPart part,
			final ISelection selection) {
		final IJavaElement selectedElement = SelectionUtils.getJavaElement(selection);
		if (selectedElement == null) {
			return;
		}

		//the coverage view should control it's content itself 
		if (part != null && part instanceof CoverageSummaryView) {
			return;
		}

		// The first selection finds currentSelection still null, so lastSelection stays null until
		// a second selection arrives.
		if (currentSelection != null) {
			lastSelection = currentSelection;
		}

		currentSelection = selectedElement;
		try {
			// getCoverageSummaryView returns null when the view is not open, and the resulting
			// exception is absorbed by the catch.
			getCoverageSummaryView().setSelection(true);
		} catch (Exception x) {
			// we don't know what view it is, no big deal.
		}
	}

	public IJavaElement getLastSelection() {
		return lastSelection;
	}

	public IJavaElement getCurrentSelection() {
		return currentSelection;
	}

	/**
	 * The constructor.
	 */
	public AgitatorCoveragePlugin() {
		super();
		// getDefault returns this instance. When EvilTwin.isMe() is true, the system property
		// named by strings[2] is also set to an empty string.
		plugin = this;
		if (EvilTwin.isMe()) {
			System.setProperty(strings[2], "");
		}
	}

	private CoverageSummaryView getCoverageSummaryView() {
		try {
			// Finds the view by the id in strings[4] on the active page. A missing window or page,
			// or a view of another type, makes the call fail, and the method then returns null.
			return (CoverageSummaryView)getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().findView(
					strings[4]);
		} catch (Exception x) {
			return null;
		}
	}

	/**
	 * Package-level static access to the private view lookup.
	 */
	static CoverageSummaryView getCoverageView(AgitatorCoveragePlugin plugin) {
		return plugin.getCoverageSummaryView();
	}

	private FileHandler logHandler;

	private void startLogger() throws SecurityException, IOException {
		IPath location = getStateLocation();
		// Writes to the plugin state directory using at most 0x00FFFFFF (16,777,215) bytes per
		// file and a rotation of 5 files. The level defaults to INFO and can be overridden by the
		// system property in strings[3]. For example, "FINE" sets FINE on both the handler and the
		// diagnostic log. A value Level.parse rejects is logged, and INFO is kept.
		logHandler = new FileHandler(location.toOSString() + File.separator
				+ LOGFILE_NAME, 0x00FFFFFF, 5);
		logHandler.setFormatter(new SimpleFormatter());
		Level logLevel = Level.INFO;
		String envLevel = System.getProperty(strings[3]);
		if (!StringUtility.nullOrEmpty(envLevel)) {
			try {
				logLevel = Level.parse(envLevel);
			} catch (Exception x) {
				PluginUtils.logExceptionInfo(x, ID);
			}
		}
		logHandler.setLevel(logLevel);
		LanvotroGUILogger.getDiagnosticLog().setLevel(logLevel);
		LanvotroGUILogger.getDiagnosticLog().addHandler(logHandler);
	}

	private void stopLogger() {
		// logHandler stays null if the FileHandler could not be created, so there is nothing to
		// detach. The handler is removed from the log before it is closed.
		if (logHandler != null) {
			LanvotroGUILogger.getDiagnosticLog().removeHandler(logHandler);
			logHandler.close();
		}
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		//make sure we start the logger up
		try {
			// A logger failure is only logged, so the plugin still starts.
			startLogger();
		} catch (Exception x) {
			PluginUtils.logExceptionInfo(x, ID);
		}

		//initialize the default values.
		getPreferenceStore().setDefault(
			strings[1], 1);
		getPreferenceStore().setDefault(
			strings[0],
			true); //boolean.

		getPreferenceStore().setDefault(LINK_COV_SUMMARY, true);

		getPreferenceStore().setDefault(COV_SORT_DIR, 0);

		if (PlatformUI.isWorkbenchRunning()) {
			getWorkbench().addWindowListener(this);
			IWorkbenchWindow[] windows = getWorkbench().getWorkbenchWindows();
			// Windows that were already open before addWindowListener never raise windowOpened, so
			// each one is passed to it directly.
			for (int idx = 0; windows != null && idx < windows.length; idx++) {
				windowOpened(windows[idx]);
			}
		}
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		stopLogger();
		if (PlatformUI.isWorkbenchRunning()) {
			getWorkbench().removeWindowListener(this);
			IWorkbenchWindow[] windows = getWorkbench().getWorkbenchWindows();
			for (int idx = 0; windows != null && idx < windows.length; idx++) {
				windowClosed(windows[idx]);
			}
		}

		// plugin is cleared only after super.stop, so getDefault returns null from then on.
		super.stop(context);
		plugin = null;
	}

	public static AgitatorCoveragePlugin getDefault() {
		return plugin;
	}

	public void partActivated(IWorkbenchPart part) {
		// Activation goes through the same path as opening. The decorator scan in partOpened keeps
		// repeated activations from adding more than one ruler.
		partOpened(part);
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
		// Any text editor gets TextEditorSupport. Only editors whose input adapts to an
		// ICompilationUnit and whose ruler is a CompositeRuler receive a CoverageRuler.
		if (part instanceof AbstractTextEditor) {
			TextEditorSupport.attach((AbstractTextEditor)part);
		}
		if (!(part instanceof IEditorPart)) {
			return;
		}
		try {
			if (part instanceof IEditorPart) {
				IEditorPart editorPart = (IEditorPart)part;
				IJavaElement elem = editorPart.getEditorInput()
					.getAdapter(IJavaElement.class);

				if (elem instanceof ICompilationUnit) {
					try {
						IVerticalRuler ruler = (IVerticalRuler)editorPart
							.getAdapter(IVerticalRulerInfo.class);
						if (ruler instanceof CompositeRuler) {
							CompositeRuler rulerColumnRuler = (CompositeRuler)ruler;
							// If a CoverageRuler is already among the decorators, the method
							// returns without adding another. Otherwise one is added at position
							// 10.
							for (Iterator iter = rulerColumnRuler
								.getDecoratorIterator(); iter.hasNext();) {
								Object decorator = iter.next();
								if (decorator instanceof CoverageRuler) {
									return;
								}
							}
							rulerColumnRuler.addDecorator(10,
								new CoverageRuler(editorPart));
						}
					} catch (Exception e) {
						PluginUtils.logExceptionInfo(e, ID);
					}
				}
			}
		} catch (Exception e) {
			PluginUtils.logExceptionInfo(e, ID);
		}
	}

	public void windowActivated(IWorkbenchWindow window) {
	}

	public void windowDeactivated(IWorkbenchWindow window) {
	}

	public void windowClosed(IWorkbenchWindow window) {
		// Removes the two listeners that windowOpened added.
		window.getPartService().removePartListener(this);
		window.getSelectionService().removePostSelectionListener(this);
	}

	public void windowOpened(IWorkbenchWindow window) {
		if (window instanceof IWorkbenchWindow) {
			window.getPartService().addPartListener(this);
			window.getSelectionService().addPostSelectionListener(this);
			IWorkbenchPart part = window.getPartService().getActivePart();
			if (part != null) {
				// The active part is handled later through asyncExec on the UI thread, not inside
				// this callback.
				Display.getDefault().asyncExec(new PartActivationTask(this, part));
			}
		}
	}

	/**
	 * Tells whether or not the given project has a .agitator dotfile
	 * with an lanvotro directory set.
	 * @param project IProject to query
	 * @return true if the project's .agitator dotfile names an lanvotro directory.
	 */
	public static boolean hasDotAgitatorFileForProject(IProject project) {
		// Returns false for a null project or for any exception while reading the dotfile. It
		// returns true only when getLanvotroDir gives a non-empty value.
		if (project == null) {
			return false;
		}
		try {
			DotAgitatorFile dotfile = new DotAgitatorFile(project);
			if (dotfile == null) {
				return false;
			}
			return !StringUtility.nullOrEmpty(dotfile.getLanvotroDir());
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * strings is filled by the static block at the end of the class. Instance code reads it only
	 * after class initialization has finished.
	 */
	private static String[] strings;

	// Decodes the obfuscated string constants.
	private static char[] prepareChars(String s)
	{
		// When the array has exactly one character, that character is XORed with the same key that
		// decodeString uses for every fifth position.
		char ac[] = s.toCharArray();
		if(ac.length == 1)
			ac[0] ^= 'l';
		return ac;
	}
	private static String decodeString(char ac[])
	{
		// Each character is XORed in place with a key chosen by its index mod 5: indices 0 to 3
		// have their own keys, and index 4 uses the default key. For example, index 7 gives 7 mod
		// 5 = 2, which selects the third key. The result is interned, so equal constants share one
		// String instance.
		int i = ac.length;
		int j;
		for(j = 0; i > j; j++)
		{
			char c = ac[j];
			char c1;
			switch(j % 5)
			{
			case 0: // '\0'
				c1 = '7';
				break;

			case 1: // '\001'
				c1 = '\037';
				break;

			case 2: // '\002'
				c1 = '\033';
				break;

			case 3: // '\003'
				c1 = '\022';
				break;

			default:
				c1 = 'l';
				break;
			}
			ac[j] = (char)(c ^ c1);
		}

		return (new String(ac)).intern();
	}

	static 
	{
		// Indices 0 to 4 supply the preference keys, the property names and the view id used
		// above.
		String as[] = new String[7];
		as[0] = decodeString(prepareChars(""));
		as[1] = decodeString(prepareChars(""));
		as[2] = decodeString(prepareChars(""));
		as[3] = decodeString(prepareChars(""));
		as[4] = decodeString(prepareChars(""));
		as[5] = decodeString(prepareChars(""));
		as[6] = decodeString(prepareChars(""));
		strings = as;
	}
}
