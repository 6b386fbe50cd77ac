/*
 * Shows a tree of Java elements (project source roots, packages, compilation units, types and
 * methods) with a name column and a coverage column, built from the element that
 * AgitatorCoveragePlugin reports as the current selection. updateSelection and
 * forceRebuildOfCurrentSelection turn that element into an array of types through
 * getVisibleElement and pass it to setTreeContents as the viewer input. They then restore the
 * expansion and selection saved for that element, in two maps keyed by its handle identifier. The
 * listening flag follows part hidden, visible and closed events and, together with the linked
 * flag, decides whether a selection change rebuilds the tree. Helper task, listener and action
 * objects receive the view and reach its private state through the package-level static accessors
 * at the end; createPartControl must run before most other methods, since they use
 * coverageTableTree without a null check.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.util.DisplayUtils;
import com.lanvotro.eclipse.core.util.HelpSupport;
import com.lanvotro.eclipse.core.util.JavaElementUtils;
import com.lanvotro.eclipse.core.util.PluginUtils;
import com.lanvotro.lib.NoObfuscation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This will give a summary of the coverage for the selected Java object.
 * <p/>
 * This will also remember the selection and expansion state of the tree
 * for each selected element.
 */
public class CoverageSummaryView extends ViewPart implements NoObfuscation,
    IPartListener2, IResourceChangeListener, ISelectionProvider,
    ISelectionChangedListener {

    /**
     * The ID of the view as specified by the extension.
     */
    public static final String ID = fromXorChars(toXorChars(
        "" //$NON-NLS-1$
    ));

    public static final String NO_COV_STR = ""; //$NON-NLS-1$

    /**
     * Created in createMainPage; every method that touches it without a null check assumes the
     * part control already exists.
     */
    private TreeViewer coverageTableTree;

    public static final String[] COL_NAMES;
    static {
        // Header order matches NAME_COLUMN (0) and COV_COLUMN (1), and these entries are passed to
        // TreeColumnHelper.addColumns together with COL_ALIGNMENTS and COL_WIDTHS in the same
        // order, so the header at index 0 pairs with SWT.LEFT and width 400.
        COL_NAMES = new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))

        };
    }

    
    /**
     * Passed to TreeColumnHelper.resizeTree together with the coverage and name column indexes
     * whenever the view is resized.
     */
    private static final int COV_COL_WIDTH = 100;

    private static final int[] COL_ALIGNMENTS = {SWT.LEFT, SWT.CENTER};
    private static final int[] COL_WIDTHS = {400,120};


    public static final int COV_COLUMN = 1;

    public static final int NAME_COLUMN = 0;

    private Composite summaryComposite;

    private GoToCoverageAction goToAction;
    private LinkToggleAction linkAction;

    private Composite mainComposite; // primary UI object for view

    /**
     * Only created when PluginUtils.isEclipse30() is false; on the other branch it stays null, and
     * that null is what addColumns receives.
     */
    private CoverageSorter viewSorter;

    private Action expandAllAction;
    private Action collapseAllAction;

    /**
     * Starts false and is set true only in partVisible, so forceRebuildOfCurrentSelection(true)
     * and updateSelection do nothing until this view has become visible.
     */
    private boolean listening;

    /**
     * Last result of getVisibleElement; updateSelection compares the previous and new arrays to
     * decide whether the tree needs a rebuild.
     */
    private IJavaElement[] visibleElements;

    /**
     * The selected element whose visible types make up the current input; selectionChanged uses
     * its handle identifier as the key for the saved selection.
     */
    private IJavaElement sourceElementForCurrentVisibleElements;

    /**
     * Both maps are keyed by getHandleIdentifier() strings; selectionMap holds ISelection values
     * and expansionMap holds the Object[] of expanded tree elements.
     */
    private HashMap selectionMap = new HashMap();
    private HashMap expansionMap = new HashMap();

    private boolean isLinked;
    /**
     * updateSelection and setInitialSelectionAndForceRebuild clear and refill this same list
     * before using it as input, while clear passes a fresh empty list and leaves this one as it
     * was.
     */
    private ArrayList treeContents = new ArrayList();


    /**
     * Latest selection reported by the tree through selectionChanged; getSelection returns it, so
     * the site's selection provider exposes the tree's selection.
     */
    private ISelection currSel;

    /**
     * Used by index: 0 is the help ID, 1 the part name, 2 the context menu text and 3 the name of
     * the contribution separator.
     */
    private static String[] textStrings = {
        fromXorChars(toXorChars("")), //$NON-NLS-1$
        fromXorChars(toXorChars("")), //$NON-NLS-1$
        fromXorChars(toXorChars("")), //$NON-NLS-1$
        fromXorChars(toXorChars("")), //$NON-NLS-1$
    };


    /**
     * Make appropriate content for treeviewer instance.
     */
    private IJavaElement[] getChildrenForElement(IJavaElement parentElement)
        throws JavaModelException {
        // Elements without children, such as methods, are leaves and get an empty array.
        if (!(parentElement instanceof IParent)) {
            return new IJavaElement[0];
        }
        if (parentElement instanceof IJavaProject) {

            IPackageFragmentRoot[] allRoots = ((IJavaProject) parentElement)
                .getPackageFragmentRoots();
            List returnMe = new ArrayList();

            for (int i = 0; i < allRoots.length; i++) {
                // Only K_SOURCE roots are kept, so binary roots such as jar libraries never appear
                // under a project.
                if (allRoots[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
                    // Exclude all the non-source roots from the children.
                    returnMe.add(allRoots[i]);
                }
            }
            // The list is copied into an IPackageFragmentRoot[] and then cast to IJavaElement[],
            // which works because Java arrays are covariant.
            return (IJavaElement[]) returnMe.toArray(new IPackageFragmentRoot[returnMe.size()]);
        } else if (parentElement instanceof IPackageFragmentRoot) {
            return ((IPackageFragmentRoot) parentElement).getChildren();
        } else if (parentElement instanceof IPackageFragment) {
            // Package children are limited to compilation units, so class files inside a package
            // are not shown.
            return ((IPackageFragment) parentElement).getCompilationUnits();
        } else if (parentElement instanceof ICompilationUnit) {
            // A unit lists the methods of its primary type directly, with no type node in between;
            // a unit with no primary type shows nothing.
            IType primaryType = ((ICompilationUnit) parentElement)
                .findPrimaryType();
            if (primaryType == null) {
                return new IJavaElement[0];
            } else {
                return primaryType.getMethods();
            }
        } else if (parentElement instanceof IType) {
            ICompilationUnit compilationUnit = ((IType) parentElement)
                .getCompilationUnit();
            // A type that has no compilation unit, as with a binary type, has no children here.
            if (compilationUnit == null) {
                return new IJavaElement[0];
            }
            // Looks for a type equal to the given one among all types of its unit and returns that
            // type's methods; if none matches, it falls back to the unit's primary type.
            IType[] types = compilationUnit.getAllTypes();
            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(parentElement)) {
                    return types[i].getMethods();
                }
            }
            // if we didn't find the given type, we'll just grab the primary
            IType primaryType = compilationUnit.findPrimaryType();
            if (primaryType == null) {
                return new IJavaElement[0];
            }
            return primaryType.getMethods();
        }
        return new IJavaElement[0];
    }


    public Composite createMainPage(Composite parent) {

        // Help is attached to the parent before the composite is created; the part name comes from
        // textStrings[1].
        HelpSupport.setHelp(parent, getHelpID());
        // Create the mainComposite
        mainComposite = new Composite(parent, SWT.NULL);
        setPartName(textStrings[1]);

        // initialize the layout for the mainComposite
        GridLayout gridLayout = new GridLayout(1, false);
        mainComposite.setLayout(gridLayout);

        // Create the coverageTreeTree widget
        coverageTableTree = new TreeViewer(mainComposite, SWT.H_SCROLL
            | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        // Auto-expand level 2 means each new input shows the top-level items with their children
        // already visible.
        coverageTableTree.setAutoExpandLevel(2); // default expansion
        // level

        // initialize the layout for the coverageTreeTree
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true,
            true);
        coverageTableTree.getControl().setLayoutData(gridData);

        coverageTableTree.setContentProvider(new CoverageTreeContentProvider(this));
        // The same version check picks both the label provider and the sorter: the Eclipse 3.0
        // branch gets CoverageLabelProvider and JavaElementSorter, the other branch
        // TableCoverageLabelProvider and a CoverageSorter kept in viewSorter.
        if (PluginUtils.isEclipse30()) {
            coverageTableTree.setLabelProvider(new CoverageLabelProvider(this,
                coverageTableTree.getControl().getFont()));
        } else {
            coverageTableTree.setLabelProvider(new TableCoverageLabelProvider(
                this, coverageTableTree.getControl().getFont()));
        }

        if (PluginUtils.isEclipse30()) {
            coverageTableTree.setSorter(new JavaElementSorter());
        } else {
            viewSorter = new CoverageSorter(coverageTableTree);
            coverageTableTree.setSorter(viewSorter);
        }

        coverageTableTree.addTreeListener(new ExpansionStateListener(this));

        coverageTableTree.addFilter(new NonEmptyPackageFilter());

        // Must come before the next line, contributeToActionBars and hookContextMenu, which use
        // the action fields; run later, those would register null actions.
        makeActions();
        coverageTableTree.addSelectionChangedListener(goToAction);
        // when the selection changes save the selection so we can re-use it
        coverageTableTree.addSelectionChangedListener(this);

        // Columns are added after the sorter is chosen because viewSorter is passed along here,
        // null on the Eclipse 3.0 branch.
        TreeColumnHelper.addColumns(coverageTableTree, COL_NAMES,
            COL_ALIGNMENTS, COL_WIDTHS, viewSorter);

        // Resize the columns when this view gets resized

        mainComposite.addControlListener(new ColumnResizeListener(this));

        contributeToActionBars();
        hookContextMenu();
        hookDoubleClickAction();

        // Registered only after the tree exists, since resource and part callbacks rebuild or read
        // coverageTableTree.
        addListeners();
        setInitialSelection();

        // the plugin tracks the workbench selection
        getSite().getWorkbenchWindow().getSelectionService().addPostSelectionListener(
            AgitatorCoveragePlugin.getDefault());
        return mainComposite;
    }

    private void setInitialSelection() {
        // InitialSelectionTask receives this view and is handed to DisplayUtils.runInUiThread
        // rather than run directly.
        DisplayUtils.runInUiThread(new InitialSelectionTask(this));
    }

    private void addListeners() {
        // Only POST_BUILD events are requested, so resourceChanged runs after builds rather than
        // on every workspace edit.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
            IResourceChangeEvent.POST_BUILD);
        // Makes getSelection, which returns currSel, the selection source for this site.
        getSite().setSelectionProvider(this);
        setWindowListener();
    }

    private void setWindowListener() {
        // Both the view site and its page are checked first; without a page the part listener is
        // simply not added, and removeWindowListener uses the same guard.
        if (getViewSite() != null && getViewSite().getPage() != null) {
            getViewSite().getPage().addPartListener(this);
        }
    }

    private void removeWindowListener() {
        if (getViewSite() != null && getViewSite().getPage() != null) {
            getViewSite().getPage().removePartListener(this);

        }
    }

    // create the local actions for this view
    private void makeActions() {
        // Each action receives this view so it can act on the tree and on the linked state.
        goToAction = new GoToCoverageAction(this);
        linkAction = new LinkToggleAction(this);

        expandAllAction = new ExpandAllAction(this);
        collapseAllAction = new CollapseAllAction(this);
    }

    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
        // Refreshes the bars once both the pull-down menu and the toolbar have been filled.
        getViewSite().getActionBars().updateActionBars();
    }

    private void fillLocalToolBar(IToolBarManager manager) {
        manager.add(goToAction);
        manager.add(linkAction);
    }

    private void fillLocalPullDown(IMenuManager manager) {
        // The view's pull-down menu carries exactly the same items as the context menu.
        fillContextMenu(manager);
    }

    private void fillContextMenu(IMenuManager manager) {
        manager.add(goToAction);
        manager.add(linkAction);
        
        // Order is go-to, link, a separator, expand-all, collapse-all, then a named separator
        // group as the last item.
        manager.add(new Separator());
        manager.add(expandAllAction);
        manager.add(collapseAllAction);

        // Other plug-ins can contribute their actions here
        manager.add(new Separator(textStrings[3]));
    }

    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager(textStrings[2]);
        // The menu is emptied before each showing, so its items come only from what
        // ContextMenuListener adds each time.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new ContextMenuListener(this));
        Menu menu = menuMgr.createContextMenu(coverageTableTree.getControl());
        coverageTableTree.getControl().setMenu(menu);
        // Registering the menu with the site lets other plug-ins add their actions into the named
        // separator group from fillContextMenu.
        getSite().registerContextMenu(menuMgr, coverageTableTree);
    }

    public String getHelpID() {
        return textStrings[0];
    }

    public void focusRequested() {
        coverageTableTree.getControl().setFocus();
    }


    public void dispose() {
        // Undoes the resource and part listeners added in addListeners before the base class
        // disposes the part.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        removeWindowListener();
        super.dispose();
    }


    private void hookDoubleClickAction() {
        coverageTableTree.addDoubleClickListener(new DoubleClickHandler(this));
    }


    // Utility functions
    private IJavaElement getSelectedIJavaElement() {
        IStructuredSelection selected = (IStructuredSelection) coverageTableTree
            .getSelection();
        // An empty selection gives null; otherwise the first element is cast to IJavaElement,
        // which relies on every tree item being a Java element.
        return (selected == null || selected
            .getFirstElement() == null) ? null : (IJavaElement) selected
            .getFirstElement();
    }

    public void goToSelection() {
        IJavaElement elementAtPoint = getSelectedIJavaElement();

        try {
            // A unit opens its primary type and does nothing if there is none; a type opens
            // directly; a method opens in an editor and then has its name selected.
            if (elementAtPoint instanceof ICompilationUnit) {
                IType primaryType = ((ICompilationUnit) elementAtPoint)
                    .findPrimaryType();
                if (primaryType == null) {
                    return;
                }
                PluginUtils.openInEditor(primaryType);
            } else if (elementAtPoint instanceof IType) {
                PluginUtils.openInEditor((IType) elementAtPoint);
            } else if (elementAtPoint instanceof IMethod) {
                IMethod method = (IMethod) elementAtPoint;
                if (method != null) {
                    ISourceRange nameRange = method.getNameRange();
                    // The opened editor is cast to ITextEditor; any exception here, including a
                    // failed cast, ends the method without feedback.
                    ITextEditor openInEditor = (ITextEditor) JavaUI.openInEditor(method);
                    if (nameRange != null) {
                        openInEditor.selectAndReveal(nameRange
                            .getOffset(), nameRange.getLength());
                    }
                }
            }

        } catch (Exception e) {
            // the element could not be opened
            return;
        }
        return;

    }


    public void clear() {
        // Clears the class coverage held by CoverageTextProvider; the tree is reset only if a
        // content provider is set, which happens in createMainPage.
        CoverageTextProvider.clearClassCoverage();

        if (coverageTableTree.getContentProvider() != null) {
            // A null source element and an empty list leave the tree empty and still schedule a
            // refresh, since immediate is true.
            setTreeContents(null, new ArrayList(), true);
        }
    }

    /**
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
        createMainPage(parent);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus() {
        coverageTableTree.getControl().setFocus();
    }


    public void setSelection(boolean forceRebuild) {
        // SelectionUpdateTask receives this view and the flag and is handed to
        // DisplayUtils.runInUiThread.
        DisplayUtils.runInUiThread(new SelectionUpdateTask(this, forceRebuild));
    }

    public void forceRebuildOfCurrentSelection(boolean respectListeningStatus) {
        // With respectListeningStatus true, a hidden or closed view is not rebuilt; partVisible
        // passes false so it rebuilds before anything else reads the flag.
        if ((!isListening()) && respectListeningStatus) {
            return;
        }
        // The saved expansion and selection are read before the input is replaced; if the element
        // has none saved, currExpansion is null and the tree expands to level 2 instead.
        Object[] currExpansion = getExpansionForElement(sourceElementForCurrentVisibleElements);
        ISelection beforeSel = getSelectionForElement(sourceElementForCurrentVisibleElements);
        try {
            setTreeContents(sourceElementForCurrentVisibleElements,
                treeContents, true);
            if (currExpansion != null) {
                coverageTableTree.setExpandedElements(currExpansion);
            } else {
                coverageTableTree.expandToLevel(2);
            }
        } finally {
            // Runs even if rebuilding throws, so the selection is restored and class coverage is
            // cleared either way.
            restoreSelection(beforeSel);
            CoverageTextProvider.clearClassCoverage();
        }
    }


    /**
     * gets the current Java selection & updates the view
     */
    public void setInitialSelectionAndForceRebuild() {
        // Returns quietly when the tree was never created or has been disposed.
        if (coverageTableTree == null
            || coverageTableTree.getControl().isDisposed()) {
            return;
        }
        IJavaElement selection = AgitatorCoveragePlugin.getDefault()
            .getCurrentSelection();
        // Unlike updateSelection, this ignores the linked and listening flags and the saved state,
        // and passes immediate false, so no coverage refresh is scheduled here.
        visibleElements = getVisibleElement(selection);
        treeContents.clear();
        for (int i = 0; i < visibleElements.length; i++) {
            treeContents.add(visibleElements[i]);
        }
        try {
            setTreeContents(selection, treeContents, false);
        } finally {
            CoverageTextProvider.clearClassCoverage();
        }

    }

    public void updateSelection(boolean loadSavedData) {
        if (coverageTableTree == null
            || coverageTableTree.getControl().isDisposed()) {
            return;
        }
        IJavaElement selection = AgitatorCoveragePlugin.getDefault()
            .getCurrentSelection();
        // The previous array is kept so the new one can be compared with it below.
        IJavaElement[] priorVisElements = visibleElements;
        // visibleElements is updated even when the view is unlinked, so the next comparison uses
        // the latest selection.
        visibleElements = getVisibleElement(selection);

        if (!isLinkedAndListening()) {
            // If we are not linked, then we should not update on selection.
            return;
        }
        // When the visible types are unchanged, no rebuild happens: selecting a second method of
        // the same class yields the same array of types, so the current tree selection and
        // expansion are just saved under the new element's handle.
        if (loadSavedData
            && (priorVisElements != null && selection != null)
            && Arrays.equals(priorVisElements, visibleElements)) {
            // With nothing selected in the tree, nothing is saved, but the method still returns
            // without rebuilding.
            if (currSel != null && !currSel.isEmpty()) {
                // remember loaded data if we have valid current selection
                sourceElementForCurrentVisibleElements = selection;
                selectionMap
                    .put(selection.getHandleIdentifier(), currSel);
                Object[] persistExpansion = coverageTableTree
                    .getExpandedElements();
                if (persistExpansion != null) {
                    expansionMap.put(selection.getHandleIdentifier(),
                        persistExpansion);
                }
            }
            return;
        }
        treeContents.clear();
        for (int i = 0; i < visibleElements.length; i++) {
            treeContents.add(visibleElements[i]);
        }

        // Saved state for the new element is read before setTreeContents replaces the input, then
        // reapplied after it.
        Object[] currExpansion = getExpansionForElement(selection);
        ISelection beforeSel = getSelectionForElement(selection);
        try {
            setTreeContents(selection, treeContents, true);
            if (currExpansion != null) {
                coverageTableTree.setExpandedElements(currExpansion);
            } else {
                coverageTableTree.expandToLevel(2);
            }
        } finally {
            restoreSelection(beforeSel);
            CoverageTextProvider.clearClassCoverage();
        }
    }

    private void setTreeContents(IJavaElement selection, List input,
        boolean immediate) {
        // Records which element the new input belongs to, so selectionChanged can save selections
        // under its handle identifier.
        sourceElementForCurrentVisibleElements = selection;
        coverageTableTree.setInput(input);
        if (immediate) {
            // Coverage text is refreshed only when immediate is true; CoverageTextProvider
            // receives this view and the same list that became the input.
            CoverageTextProvider.scheduleRefresh(this, input);
        }
    }

    public ISelection getSelectionForElement(IJavaElement element) {
        // A null element, or one with nothing saved, gives null, which callers take as a reason to
        // use defaults.
        if (element == null) {
            return null;
        }
        return (ISelection) selectionMap.get(element.getHandleIdentifier());
    }

    public Object[] getExpansionForElement(IJavaElement element) {
        if (element == null) {
            return null;
        }
        return (Object[]) expansionMap.get(element.getHandleIdentifier());
    }


    private void restoreSelection(ISelection beforeSel) {
        // A saved selection goes through the viewer; otherwise the first top-level item is
        // selected, and an empty tree keeps no selection.
        if (beforeSel != null) {
            coverageTableTree.setSelection(beforeSel);
        } else if (coverageTableTree != null
            && coverageTableTree.getTree().getItemCount() > 0) {

            TreeItem[] selection = new TreeItem[1];
            TreeItem[] items = coverageTableTree.getTree().getItems();
            selection[0] = items[0];
            // This selects through the SWT Tree rather than the viewer, and SWT sends no selection
            // event for programmatic changes, so currSel and selectionMap stay as they were.
            coverageTableTree.getTree().setSelection(selection);

        }
    }

    private IJavaElement[] getAllTopLevelTypes(ICompilationUnit currentSelection) {
        try {
            if (currentSelection == null) {
                return null;
            }
            // getAllTypes returns every type in the unit, nested and local ones included; only
            // anonymous types are dropped.
            IType[] types = currentSelection.getAllTypes();
            List result = new ArrayList();
            for (int i = 0; i < types.length; i++) {
                if (!types[i].isAnonymous()) {
                    result.add(types[i]);
                }
            }
            // Returns null when the unit is null, has only anonymous types or none, or throws a
            // model exception, and callers then fall back to the selected element itself.
            if (result.size() > 0) {
                return (IJavaElement[]) result.toArray(new IJavaElement[result
                    .size()]);
            }
            return null;
        } catch (JavaModelException e) {
            return null;
        }

    }


    public IJavaElement[] getVisibleElement(IJavaElement currentSelection) {
        // No selection gives an empty array, so updateSelection clears the tree.
        if (currentSelection == null) {
            return new IJavaElement[0];
        }

        // Type constants above COMPILATION_UNIT cover elements such as class files, types, fields
        // and methods.
        if (currentSelection.getElementType() > IJavaElement.COMPILATION_UNIT) {
            if (currentSelection.getParent() != null) {
                // For a method of class Foo the parent is Foo; if the enclosing member is a type,
                // the result is every named type in Foo's unit, and if that unit is null the code
                // falls through to the final line and returns the selection alone.
                IMember type = JavaElementUtils.getEnclosingMember(currentSelection.getParent());
                if (type != null && type instanceof IType) {
                    IJavaElement[] toplevel = getAllTopLevelTypes(((IType) type)
                        .getCompilationUnit());
                    if (toplevel != null) {
                        return toplevel;
                    }
                } else {
                    return new IJavaElement[]{currentSelection};

                }
            } else {
                // An element with no parent is replaced by its enclosing member, wrapped in a
                // one-element array.
                IMember type = JavaElementUtils.getEnclosingMember(currentSelection);
                return new IJavaElement[]{type};
            }
        } else if (currentSelection.getElementType() == IJavaElement.COMPILATION_UNIT) {
            // A unit maps to all named types of its primary type's unit; with no primary type, or
            // on any exception, the unit itself is returned.
            try {
                IType primaryType = ((ICompilationUnit) currentSelection)
                    .findPrimaryType();
                if (primaryType != null) {
                    IJavaElement[] alltoplevel = getAllTopLevelTypes(primaryType
                        .getCompilationUnit());
                    if (alltoplevel != null) {
                        return alltoplevel;
                    }
                } else {
                    return new IJavaElement[]{currentSelection};
                }

            } catch (Exception e) {
                return new IJavaElement[]{currentSelection};
            }
        }
        // Projects, source roots and packages reach this line and are shown as they are.
        return new IJavaElement[]{currentSelection};
    }


    /**
     * @param isLinked
     *            The isLinked to set.
     */
    public void setLinked(boolean isLinked) {
        this.isLinked = isLinked;
    }

    /**
     * @return Returns the isLinked.
     */
    public boolean isLinked() {
        return isLinked;
    }

    /**
     * @return Returns if the view is both linked and listening
     */
    public boolean isLinkedAndListening() {
        // Both flags are needed for selection-driven updates: linked comes from the user's toggle,
        // listening from part visibility.
        return isLinked() && isListening();
    }

    /**
     * @param isListening
     *            The isListening to set.
     */
    public void setListening(boolean isListening) {
        this.listening = isListening;
    }

    /**
     * @return Returns the isListening.
     */
    public boolean isListening() {
        return listening;
    }

    public void partActivated(IWorkbenchPartReference partRef) {

    }

    public void partBroughtToTop(IWorkbenchPartReference partRef) {

    }

    public void partClosed(IWorkbenchPartReference partRef) {
        // Part events come for every part on the page, so only those carrying this view's ID
        // change the listening flag.
        if (partRef.getId() != null && partRef.getId().equals(ID)) {
            setListening(false);
        }
    }

    public void partDeactivated(IWorkbenchPartReference partRef) {

    }

    public void partOpened(IWorkbenchPartReference partRef) {

    }

    public void partHidden(IWorkbenchPartReference partRef) {
        if (partRef.getId() != null && partRef.getId().equals(ID)) {
            setListening(false);
        }
    }

    public void partVisible(IWorkbenchPartReference partRef) {
        if (partRef != null && partRef.getId() != null
            && partRef.getId().equals(ID)) {
            // Listening resumes first; a linked view then queues a selection update without forced
            // rebuild, while an unlinked one rebuilds its current content at once, ignoring the
            // listening flag.
            setListening(true);
            if (isLinked()) {
                setSelection(false);
            } else {
                forceRebuildOfCurrentSelection(false);
            }
        }
    }

    public void partInputChanged(IWorkbenchPartReference partRef) {

    }

    public void resourceChanged(IResourceChangeEvent event) {
        if (event.getDelta() != null) {
            try {
                // ResourceChangeVisitor receives this view; a CoreException from the visit is
                // dropped so the rebuild below still runs.
                event.getDelta().accept(new ResourceChangeVisitor(this));
            } catch (CoreException e) {
                // ignored
            }
        }
        // Queued even when the event has no delta; resource events may arrive outside the UI
        // thread, so the rebuild goes through DisplayUtils.runInUiThread.
        DisplayUtils.runInUiThread(new ViewRebuildTask(this));
    }


    /**
     * @param listener
     * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        // does nothing... we are not changing our selection.

    }

    /**
     * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
     */
    public ISelection getSelection() {
        return currSel;
    }

    /**
     * @param listener
     * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {


    }

    /**
     * @param selection
     * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
     */
    public void setSelection(ISelection selection) {
        // does nothing... we are not changing our selection.
    }

    /**
     * @param event
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {
        // Every change updates currSel, but only a non-empty selection overwrites the saved entry,
        // so a selection that is briefly empty while the input is replaced does not erase it.
        currSel = event.getSelection();
        if (currSel != null && !currSel.isEmpty()
            && sourceElementForCurrentVisibleElements != null) {
            selectionMap.put(sourceElementForCurrentVisibleElements
                .getHandleIdentifier(), currSel);
        }
    }

    /**
     *
     * @param parent
     */
    public void resizeColumns(Composite parent) {
        // Called from ColumnResizeListener when the main composite is resized, sizing the coverage
        // column and the name column of the tree.
        TreeColumnHelper.resizeTree(parent, COV_COL_WIDTH, COV_COLUMN,
            NAME_COLUMN, coverageTableTree);
    }


    /**
     * @param selectedElement
     */
    public void refreshElement(IJavaElement selectedElement) {
        // ElementUpdateTask receives the view and element and is handed to
        // DisplayUtils.runInUiThread.
        DisplayUtils.runInUiThread(new ElementUpdateTask(this, selectedElement));
    }


    /**
     * Just resort this on whatever is currently in the tree.
     */
    public void resort() {
        // Only the existing tree content is refreshed through ViewRefreshTask; the input and saved
        // state are left as they are.
        DisplayUtils.runInUiThread(new ViewRefreshTask(this));
    }
    
    /**
     * These package-level static accessors let the helper classes in this package reach private
     * state, each taking the view explicitly.
     */
    static TreeViewer getViewer(CoverageSummaryView view) {
        return view.coverageTableTree;
    }

    static IJavaElement[] getChildElements(CoverageSummaryView view, IJavaElement element) throws JavaModelException {
        return view.getChildrenForElement(element);
    }

    static void populateContextMenu(CoverageSummaryView view, IMenuManager manager) {
        view.fillContextMenu(manager);
    }

    static Composite getMainComposite(CoverageSummaryView view) {
        return view.mainComposite;
    }

    static IJavaElement getSourceElement(CoverageSummaryView view) {
        return view.sourceElementForCurrentVisibleElements;
    }

    static HashMap getExpansionMap(CoverageSummaryView view) {
        return view.expansionMap;
    }

    static IJavaElement getSelectedElement(CoverageSummaryView view) {
        return view.getSelectedIJavaElement();
    }
    
    /**
     * Turns the string into a char array and changes only a one-character input, by XOR with a
     * fixed constant; any other length is returned unchanged.
     */
    private static char[] toXorChars(String in) { 
        char c[] = in.toCharArray(); 
        if (c.length == 1) c[0] = (char) ((int) c[0] ^ 0x65); 
        return c;  
      }
  
      /**
       * XORs each character in place with one of five fixed keys, chosen by its index modulo 5,
       * and returns the result interned so equal strings share one instance.
       */
      private static String fromXorChars(char[] in) { 
        for (int i = 0, max = in.length; i < max; i++) { 
           in[i] ^= (((i % 5) == 0) ? 	']' :
          								(((i % 5) == 1) ? 	'/' : 
          													(((i % 5) == 2) ? 	'\u0012' :
          																		(((i % 5) == 3) ? 	'T' :
          																							'e')))); 
        } 
        return (new String(in)).intern(); 
      } 
}
