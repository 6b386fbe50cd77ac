/*
 * Refreshes the coverage display after new coverage data arrives: it refreshes every ruler, then
 * drops cached coverage text (all of it when classNames is null, otherwise only the listed
 * classes). When the summary view exists and is listening, its current selection is rebuilt as
 * well.
 */
package com.lanvotro.eclipse.coverage;

class CoverageReloadTask implements Runnable {
    private final String[] classNames;

    private final AgitatorCoveragePlugin plugin;

    CoverageReloadTask(AgitatorCoveragePlugin plugin, String[] classNames) {
        this.plugin = plugin;
        this.classNames = classNames;
    }

    public void run() {
        // Rulers are refreshed whether or not the summary view is open.
        CoverageRuler.refreshAll();
        CoverageSummaryView view = AgitatorCoveragePlugin.getCoverageView(plugin);
        if (view != null) {
            // A null array means all cached coverage text is discarded, not just some classes.
            if (classNames == null) {
                CoverageTextProvider.clearCaches();
            } else {
                CoverageTextProvider.invalidateNames(classNames);
            }
            if (view.isListening()) {
                view.forceRebuildOfCurrentSelection(true);
            }
        } else {
            // Without a view the caches are still invalidated, so a view opened later does not
            // show stale text.
            if (classNames == null) {
                CoverageTextProvider.clearCaches();
            } else {
                CoverageTextProvider.invalidateNames(classNames);
            }
        }
    }
}
