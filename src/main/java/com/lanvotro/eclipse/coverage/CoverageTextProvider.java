/*
 * Computes and caches the coverage percentage text shown for each Java element in a coverage
 * summary view. refreshElement walks down from project to source roots, packages, compilation
 * units and the primary type's methods, refreshing children before their parent, filling the text
 * cache and then asking the view to redraw. getCoverageText only reads that cache, so an element
 * shows the default text until a refresh has computed it. Class coverage is read through
 * CoverageReader for all top-level types of a compilation unit and cached by fully qualified name,
 * and method signatures are cached by handle plus signature. The caches are static maps shared by
 * every caller; the clear and invalidate methods drop entries so the next refresh recomputes them.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.common.types.MethodSignature;
import com.lanvotro.common.util.StringUtility;
import com.lanvotro.coverage.ClassCoverage;
import com.lanvotro.coverage.CoverageReader;
import com.lanvotro.coverage.CoverageResults;
import com.lanvotro.eclipse.core.resources.DotAgitatorFile;
import com.lanvotro.eclipse.core.util.JdtSignatureUtils;
import com.lanvotro.eclipse.core.util.PluginUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class CoverageTextProvider {
    
    private static final String DEFAULT_TEXT = stringifyConstant("");
    public static final String NOT_APPLICABLE = stringifyConstant("");
    /**
     * Project element name to its DotAgitatorFile, created on first use and never removed.
     */
    private static HashMap projectFiles = new HashMap();
    /**
     * Element handle identifier to coverage text; a stored null reads back as absent, so an
     * element whose computation failed is computed again on the next refresh.
     */
    private static HashMap coverageTextCache = new HashMap();
    private static HashMap signatureCache = new HashMap();
    /**
     * Created lazily by getClassCoverageCache and emptied only by clearClassCoverage, not by
     * clearCaches.
     */
    private static HashMap classCoverageCache;
    
    private static File getProjectCoverageDir(IJavaElement element) {
        IJavaProject project = element.getJavaProject();
        
        DotAgitatorFile file = null;
        try {
            file = (DotAgitatorFile) projectFiles.get(project.getElementName());
            if(file == null) {
                file = new DotAgitatorFile(project.getProject());
                projectFiles.put(project.getElementName(), file);
            }
            if (file == null) {
                return null;
            }
        }
        catch (Exception e) {
            return null;
        }
        return file.getCoverageDir();
    }
    
    public static void scheduleRefresh(CoverageSummaryView view, List elements) {
        ElementRefreshJob job = new ElementRefreshJob(view, elements);
        // The workspace build rule keeps the job from running alongside jobs holding a conflicting
        // rule, such as a build.
        job.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
        job.schedule();
    }
    
    public static void refreshElements(CoverageSummaryView view, IJavaElement[] elements, IProgressMonitor monitor) {
        // A null array is treated as empty.
        for (int i = 0; elements != null && i < elements.length; i++) {
            refreshElement(view, elements[i], monitor);
        }
    }
    
    /**
     * Returns false only when the coverage map holds a null value; a null map or any exception
     * counts as all values present.
     */
    public static boolean allValuesPresent(CoverageResults coverageResults) {
        // If any values are null, return false.
        try {
            if (coverageResults.getCoverageMap() != null) {
                for (Iterator i = coverageResults.getCoverageMap().values().iterator();i.hasNext();) {
                    if (i.next() == null) {
                	return false;
                    }
                }
            }
        }
        catch(Exception e) {
            return true;
        }
        return true;
    }
    
    public static void refreshElement(CoverageSummaryView view, IJavaElement element, IProgressMonitor monitor) {
        // Checked for every element, so cancelling the monitor stops the recursion at each level.
        if (element == null || (monitor != null && monitor.isCanceled())) {
            return;
        }
        try {
            Object[] children = null;
            
            if (element instanceof IJavaProject) {
                children = ((IJavaProject) element).getPackageFragmentRoots();
            }
            else if (element instanceof IPackageFragmentRoot) {
                // Library and other non-source roots are skipped entirely: no text is computed and
                // the view is not refreshed for them.
                if (((IPackageFragmentRoot) element).getKind() != 
                    IPackageFragmentRoot.K_SOURCE) {
                    return;
                }
                children = ((IPackageFragmentRoot) element).getChildren();
            }
            else if (element instanceof IPackageFragment) {
                children = ((IPackageFragment) element).getCompilationUnits();
            }
            else if (element instanceof ICompilationUnit) {
                // Only the primary type's methods are visited; other top-level types of the unit
                // are not.
                IType topType = ((ICompilationUnit) element).findPrimaryType();
                if (topType == null) {
                    children = null;
                } else {
                    children = topType.getMethods();
                }
            }
            else if (element instanceof IType) {
                // A type without a compilation unit gets no children but still has its own text
                // computed below.
                if (((IType) element).getCompilationUnit() == null) {
                    children = null;
                } else {
                    children = ((IType) element).getMethods();
                }
            }
            // Children are refreshed first; for a method, or any kind not matched above, children
            // stays null and nothing recurses.
            refreshElements(view, (IJavaElement[]) children, monitor);
            // Text is computed only when missing from the cache, so existing text stays until
            // cleared or invalidated.
            getCachedText(element, getProjectCoverageDir(element));
            view.refreshElement(element);
        }
        catch (Exception e) {
            PluginUtils.logExceptionInfo(e, strings[0]);
        }
    }
    
    public static String getCoverageText(CoverageSummaryView view, IJavaElement element) {
        String handle = getHandle(element);
        String text = (String)coverageTextCache.get(handle);
        
        if (text != null) {
            return text;
        }
        return DEFAULT_TEXT;
    }

    private static String getHandle(IJavaElement element) {
        return element.getHandleIdentifier();
    }

    private static String getCachedText(IJavaElement element, File coverageDir) {
        String handle = getHandle(element);
        String text = (String)coverageTextCache.get(handle);
        
        if (text == null) {
            text = computeText(element, coverageDir);
            // The result is stored even when it is null.
            coverageTextCache.put(handle, text);
        }
        return text;
    }

    /**
     * Projects, roots and packages get the empty string; any exception is logged and yields null.
     */
    private static String computeText(IJavaElement element, File coverageDir) {
        try {
            if (element instanceof ICompilationUnit) {
                return computeCompilationUnitText(element, coverageDir);
            } else if (element instanceof IType) {
                return formatClassCoverage(getClassCoverage((IType) element, coverageDir));
            } else if (element instanceof IMethod) {
                return computeMethodText(element,
                        coverageDir);
            }
        }
        catch (Exception e) {
            PluginUtils.logExceptionInfo(e, strings[0]);
            return null;
        }
        return "";
    }
    
    private static String computeCompilationUnitText(IJavaElement element, File coverageDir) throws JavaModelException, IOException {
        IType topType = ((ICompilationUnit)element).findPrimaryType();
        if (topType == null) {
            return "";
        }
        // Interfaces show NOT_APPLICABLE rather than a percentage.
        if(topType.isInterface()) {
            return NOT_APPLICABLE;
        }
        return formatClassCoverage(getClassCoverage(topType, coverageDir));
    }
    
    /**
     * Leaves classCoverageCache and projectFiles in place.
     */
    public static void clearCaches() {
        signatureCache.clear();
        coverageTextCache.clear();
    
    }
    private static MethodSignature getMethodSignature(IMethod method) {
        try {
            StringBuffer bf = new StringBuffer();
            
            // The key joins the handle identifier and the signature string of the method.
            bf.append(method.getHandleIdentifier());
            bf.append(method.getSignature());
            
    	    String key = bf.toString();
    	    MethodSignature signature = (MethodSignature) signatureCache.get(key);
    	    if (signature == null) {
    	        signature = JdtSignatureUtils.createSignature(method);
    	        signatureCache.put(key, signature);
    	    }
    	    return signature;
    	}
        catch (Exception e) {
            PluginUtils.log(strings[1], strings[0]);
            PluginUtils.logExceptionInfo(e, strings[0]);
        }
        return null;
    }

    private static String computeMethodText(IJavaElement element, File coverageDir) throws JavaModelException, CoreException, IOException {
        IMethod method = (IMethod) element;
        IType topType = method.getDeclaringType();
        if(topType.isInterface()) {
            return NOT_APPLICABLE;
        }
        if(method != null) {
            int flags = method.getFlags();
            // Abstract methods, like all interface methods, show NOT_APPLICABLE.
            if (Flags.isAbstract(flags)) {
                return NOT_APPLICABLE;
            }
        }

	    MethodSignature signature = getMethodSignature(method);
        // Without a signature there is nothing to look up, so the text is empty.
        if(signature == null) {
            return "";
        }
        return formatMethodCoverage(getClassCoverage(topType, coverageDir), signature);
	}

    public static void clearClassCoverage() {
        if(classCoverageCache != null) {
            classCoverageCache.clear();	
        }
    }

    public static HashMap getClassCoverageCache() {
        if(classCoverageCache == null) {
            classCoverageCache = new HashMap();	
        }
        return classCoverageCache;
    }
    
    protected static ClassCoverage getClassCoverage(IType element, File coverageDir) throws IOException,
    JavaModelException {
        if (element == null || element.getCompilationUnit() == null) {
            return null;
        }
        ICompilationUnit cu = element.getCompilationUnit();
        
        // When the unit declares several top-level types, their cached entries are dropped on
        // every call, so such a unit is read again each time; for example with types A and B both
        // are removed, the lookup below misses, and the reader runs. A single-type unit keeps its
        // cached entry.
        if (cu.getTypes() != null && cu.getTypes().length > 1) {
            IType[] types = cu.getTypes();
            for (int i = 0; i < types.length; i++) {
                getClassCoverageCache().remove(types[i].getFullyQualifiedName());
            }
        }
        
        ClassCoverage coverage = (ClassCoverage) getClassCoverageCache().get(
                element.getFullyQualifiedName());
        if (coverage == null) {
            IType[] types = cu.getTypes();
            // Every top-level type of the unit is passed so the reader handles them together, with
            // class files found through a locator scoped to this unit.
            String[] fqns = new String[types.length];
            for (int i = 0; i < types.length; i++) {
                fqns[i] = types[i].getFullyQualifiedName();
            }
            CoverageResults results = CoverageReader.read(fqns, coverageDir, new CoverageClassLocator(cu));
            
            {
            	// Each result key is resolved to a type, retrying with '.' for '$', and then
            	// looked up again under that type's fully qualified name, which JDT spells with
            	// '$' for nested types; keys that resolve to no type are skipped.
            	for (String className : (Set<String>) results.getCoverageMap().keySet()) {
            		IJavaProject project = element.getJavaProject();
            		IType nestedType = project.findType(className);
            		if (nestedType == null) {
            			// try a . delimiter
            			nestedType = project.findType(className.replace('$', '.'));
            			if (nestedType == null) {
            				continue;
            			}
            		}
            		ClassCoverage classCoverage = (ClassCoverage) results.getCoverageMap().get(nestedType.getFullyQualifiedName());
            		if (classCoverage != null) {
            			getClassCoverageCache().put(nestedType.getFullyQualifiedName(), classCoverage);
            		}
            	}
            }
            // Still null when the reader produced no coverage for this type.
            coverage = (ClassCoverage) getClassCoverageCache().get(
                    element.getFullyQualifiedName());
        }
        if (coverage == null) {
            return null;
        }
        return coverage;
    }

    protected static String formatClassCoverage(ClassCoverage c) {
        if (c == null) {
            return "";
        }
        // A percentage of 75 becomes the text "75".
        int percent = c.getCoveragePercent();
        return formatPercent(percent);
    }

    protected static String formatPercent(int percent) {
        return new StringBuffer().append("").append(percent).toString();
    }
    
    protected static String formatMethodCoverage(ClassCoverage c, MethodSignature signature) {
        if (c == null) {
            return "";
        }
        // The method's percentage is found by the key of its signature.
        int percent = c.getMethodCoveragePercent(signature.getKey());
        return formatPercent(percent);
    }
    
    public static void invalidateElement(IJavaElement element) throws Exception {
        // With an empty text cache there is nothing to remove.
        if (element == null || coverageTextCache.size() == 0) {
            return;
        }
        IType type = null;
        String className = null;
        // Only class file elements lead to invalidation; any other element returns without a
        // change.
        if (element instanceof IClassFile) {
            type = ((IClassFile) element).getType();
            className = type.getFullyQualifiedName();
        }
        if (type == null) {
            return;
        }
        invalidateSimpleName(className);
    }

    private static void invalidateSimpleName(String className) {
        String simpleName = className;
        try {
            // Names without a dot, or whose only dot is at index 0, are matched as they stand.
            if (className != null && simpleName.lastIndexOf('.') > 0) {
                simpleName = StringUtility.toSimpleClassName(className);
            }
        } catch (Exception e) {
            simpleName = className;
        }
        if (simpleName != null) {
            // Matching is by substring: if the simple name is "Foo", every handle containing
            // "Foo", including one for FooBar, is removed.
            Set set = coverageTextCache.keySet();
            // Keys are collected first and removed afterwards so the key set is not changed while
            // it is being iterated.
            List remove = new ArrayList();
            for (Iterator iter = set.iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                if (key != null && key.lastIndexOf(simpleName) >= 0) {
                    remove.add(key);
                }
            }
            for (int i = 0; i < remove.size(); i++) {
                coverageTextCache.remove(remove.get(i));
            }
        }
    }

    public static void invalidateNames(String[] changes) {
        // A null array is treated as empty.
        for (int i = 0; changes != null && i < changes.length; i++) {
            invalidateSimpleName(changes[i]);
        }
    }
    
    private static String stringifyConstant(String string) {
    	char [] cs = toXorChars(string);
    
    	return fromXorChars(cs);
    }

    private static String fromXorChars(char [] chars) {
    	for (int i = 0, length = chars.length; i < length; ++i) {
    		chars[i] = (char)(chars[i]^keyForConstants(i));
    	}
    	return new String(chars).intern();
    }

    /**
     * Picks one of five key values by position modulo 5.
     */
    private static int keyForConstants(int ch) {
    	switch (ch % 5) {
    		case 0: return 6;
    		case 1: return 54;
    		case 2: return 88;
    		case 3: return 51;
    		default: return 62;
    	}
    }

    private static char [] toXorChars(String string) {
    	char [] cs = string.toCharArray();
    	// A one-character input is XORed once here before the positional pass in fromXorChars.
    	if (cs.length == 1) {
    		cs[0] = (char)(cs[0]^'>');
    	}
    	return cs;
    }

    /**
     * Built at class initialisation; index 0 is passed as context to every log call, and index 1
     * is the message logged when a method signature cannot be created.
     */
    private static String [] strings = {
	    stringifyConstant(""), stringifyConstant(""),
	    };
}
