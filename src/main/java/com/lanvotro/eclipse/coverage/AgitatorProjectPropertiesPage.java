/*
 * Project property page that edits the settings stored in a project's DotAgitatorFile, using field
 * editors bound to a DotAgitatorPreferenceStore that wraps that file. The workbench must call
 * setElement before createFieldEditors, because the project is used there. Other code registers
 * ProjectCoverageSettings through addExtraField. Each registered object contributes one field
 * editor, receives applyToProject when OK is pressed, and is reset when the page is disposed.
 * performOk saves the dotfile to disk after the editors and extra settings have been applied.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.resources.DotAgitatorFile;
import com.lanvotro.eclipse.core.util.DotAgitatorPreferenceStore;
import com.lanvotro.eclipse.core.util.HelpSupport;
import com.lanvotro.eclipse.core.util.LibraryPathFieldEditor;
import com.lanvotro.eclipse.core.util.PluginUtils;
import com.lanvotro.lib.NoObfuscation;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbenchPropertyPage;

/**
 * The page that allows the user to modify a project's Agitator properties.
 *
 */
public class AgitatorProjectPropertiesPage extends FieldEditorPreferencePage
	implements IWorkbenchPropertyPage, NoObfuscation {
		static {
			// The field declared below has no initializer, so the list created here is kept. It is
			// static and shared by every page instance for the life of the class.
			extraFields = new ArrayList();
		}
		
	private static ArrayList extraFields;
	private IProject project;
	private DirectoryFieldEditor lanvotroDirectoryEditor;
	private StringFieldEditor chargeBackCode;
	private DotAgitatorFile dotLanvotroFile;
	private ExclusionPatternsEditor exclusions;
	private BooleanFieldEditor enableJunit4ForDeveloperDashboard;
	private LibraryPathFieldEditor extraLibPath;

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#initialize()
	 */
	protected void initialize() {
		super.initialize();
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#dispose()
	 */
	public void dispose() {
		// Every registered settings object is reset. The list itself is not cleared, so
		// registrations carry over to the next page.
		for (Iterator iter = extraFields.iterator(); iter.hasNext();) {
			ProjectCoverageSettings field = (ProjectCoverageSettings)iter.next();
			field.reset();
		}		
		super.dispose();
	}

	public static void addExtraField(ProjectCoverageSettings settings) {
		// Registrations are not checked for duplicates: adding the same object twice gives two
		// editors and two applyToProject calls.
		extraFields.add(settings);
	}

	public void performHelp() {
		HelpSupport.displayHelp(strings[2]);
	}

	public AgitatorProjectPropertiesPage() {
		// Uses strings[1] as the page title and lays the editors out in a grid.
		super(strings[1], FieldEditorPreferencePage.GRID);
	}

	protected void createFieldEditors() {
		HelpSupport.setHelp(getFieldEditorParent().getParent(),
			strings[2]);

		try {
			// If the dotfile or its store cannot be created, the error is shown and the editors
			// are still built.
			dotLanvotroFile = new DotAgitatorFile(project);
			setPreferenceStore(new DotAgitatorPreferenceStore(dotLanvotroFile));
		} catch (Exception ex) {
			PluginUtils.displayExceptionInfo(this.getShell(), ex, strings[0]);
		}

		lanvotroDirectoryEditor = new CoverageDirectoryFieldEditor(this,
			strings[7],
			strings[6],
			getFieldEditorParent());
		
		addField(lanvotroDirectoryEditor);

		chargeBackCode = new StringFieldEditor(strings[4],
			strings[9],				
			getFieldEditorParent());
		addField(chargeBackCode);		
		
		// The exclusions editor receives the dotfile directly rather than only the preference
		// store.
		exclusions = new ExclusionPatternsEditor(project,
			dotLanvotroFile, strings[11],
			getFieldEditorParent());
		addField(exclusions);
	
		extraLibPath = new LibraryPathFieldEditor(project, strings[5],
			strings[12],
			getPreferenceStore(), getFieldEditorParent());
		addField(extraLibPath);

		enableJunit4ForDeveloperDashboard = new BooleanFieldEditor(
			strings[3], 
			strings[10],
			getFieldEditorParent());
		addField(enableJunit4ForDeveloperDashboard);
		
		// javaProject stays null when the project lacks the nature in strings[8] or the nature
		// check throws, and the extra settings then receive null.
		IJavaProject javaProject = null;
		try {
			if (project.hasNature(strings[8])) {
				javaProject = (IJavaProject)(project.getNature(strings[8]));
			}
		} catch (CoreException e) {
			PluginUtils.logExceptionInfo(e, strings[0]);
		}
		
		for (Iterator iter = extraFields.iterator(); iter.hasNext();) {
			ProjectCoverageSettings settings =
				(ProjectCoverageSettings)iter.next();
			addField(
				settings.createFieldEditor(javaProject, getFieldEditorParent()));
		}
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPropertyPage#getElement()
	 */
	public IAdaptable getElement() {
		return project;
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPropertyPage#setElement(IAdaptable)
	 */
	public void setElement(IAdaptable element) {
		project = (IProject)element;
	}

	public boolean performOk() {
		// super.performOk stores each editor's value into the dotfile-backed store. Next, each
		// registered settings object is applied, and finally the file is saved. Any exception
		// shows an error and returns false, which keeps the page open.
		if (super.performOk()) {
			try {
				for (Iterator iter = extraFields.iterator(); iter.hasNext();) {
					ProjectCoverageSettings settings =
						(ProjectCoverageSettings)iter.next();
					settings.applyToProject(project, getShell());
				}
				
				// Save the prefs to the dotfile and persist it to disk.
				dotLanvotroFile.save(getShell());
			} catch (Exception ex) {
				PluginUtils.displayExceptionInfo(this.getShell(),
					ex, strings[0]);
				return false;
			}
			return true;
		} else
			return false;
	}

	/**
	 * Package-level access to the project this page edits.
	 */
	static IProject getProjectOf(AgitatorProjectPropertiesPage page) {
		return page.project;
	}

	private static String[] strings;

	// Decodes the obfuscated string constants.
	private static char[] prepareChars(String s)
	{
		char ac[] = s.toCharArray();
		if(ac.length == 1)
			ac[0] ^= 'Q';
		return ac;
	}
	private static String decodeString(char ac[])
	{
		// Uses the same position mod 5 XOR scheme as the other classes, with this class's own
		// keys.
		int i = ac.length;
		int j;
		for(j = 0; i > j; j++)
		{
			char c = ac[j];
			char c1;
			switch(j % 5)
			{
			case 0: // '\0'
				c1 = '\036';
				break;

			case 1: // '\001'
				c1 = '\001';
				break;

			case 2: // '\002'
				c1 = ']';
				break;

			case 3: // '\003'
				c1 = 'y';
				break;

			default:
				c1 = 'Q';
				break;
			}
			ac[j] = (char)(c ^ c1);
		}

		return (new String(ac)).intern();
	}

	static 
	{
		// The 13 entries supply the plugin id, title, help id, preference keys, labels and nature
		// id used above.
		String as[] = new String[13];
		as[0] = decodeString(prepareChars(""));
		as[1] = decodeString(prepareChars(""));
		as[2] = decodeString(prepareChars(""));
		as[3] = decodeString(prepareChars(""));
		as[4] = decodeString(prepareChars(""));
		as[5] = decodeString(prepareChars(""));
		as[6] = decodeString(prepareChars(""));
		as[7] = decodeString(prepareChars(""));
		as[8] = decodeString(prepareChars(""));
		as[9] = decodeString(prepareChars(""));
		as[10] = decodeString(prepareChars(""));
		as[11] = decodeString(prepareChars(""));
		as[12] = decodeString(prepareChars(""));
		strings = as;
	}
}
