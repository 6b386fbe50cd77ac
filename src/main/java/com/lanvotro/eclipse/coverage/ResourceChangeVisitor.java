/*
 * Walks a resource delta and drops cached coverage text for files that changed or were removed.
 * The visitor goes down into folders and other containers but never into files. A failure while
 * invalidating one file's element clears the whole coverage cache instead.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;

/**
 * Invalidates cached coverage for Java files that were changed or removed.
 */
class ResourceChangeVisitor implements IResourceDeltaVisitor {
    private final CoverageSummaryView view;

    ResourceChangeVisitor(CoverageSummaryView view) {
        this.view = view;
    }

    /**
     * Returning true makes the delta walk descend into this resource's children, and false stops
     * it there.
     */
    public boolean visit(IResourceDelta delta) {
        if (delta == null) {
            return false;
        }
        // A delta whose flags are exactly SYNC is skipped, though its children are still visited.
        if (delta.getFlags() == IResourceDelta.SYNC) {
            return true;
        }
        if (delta.getResource() instanceof IFile) {
            IFile file = (IFile) delta.getResource();
            // Only REMOVED and CHANGED files invalidate coverage; added files and other kinds are
            // ignored.
            switch (delta.getKind()) {
            case IResourceDelta.REMOVED:
            case IResourceDelta.CHANGED: {
                IJavaElement element = JavaCore.create(file);
                try {
                    // Class-level coverage is cleared first, then the file's own element is
                    // invalidated.
                    CoverageTextProvider.clearClassCoverage();
                    CoverageTextProvider.invalidateElement(element);
                } catch (Exception ex) {
                    // If invalidating the single element fails, all cached coverage is discarded
                    // so nothing stale remains.
                    CoverageTextProvider.clearCaches();
                }
            }
            break;
            default:
                return false;
            }
            // Files have no children, so the walk stops here.
            return false;
        } else if (delta.getResource() instanceof IFolder) {
            return true;
        }

        // Projects, the workspace root and any other non-file resources are also descended into.
        return true;
    }
}
