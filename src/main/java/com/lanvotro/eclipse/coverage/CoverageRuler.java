/*
 * Draws a coverage strip beside a Java editor's text and, in the extended mode, each line's hit
 * counts. createControl wires the ruler to the viewer, registers it in the static editors map
 * under its unit's resource and finds the coverage directory. loadCoverage then reads every type
 * of the unit through CoverageReader into one LineCoverage per document line, and paint colours
 * the visible lines from that array. The listener, the hover and other classes of the package
 * reach the private state through the static accessors, and runnables posted to the display thread
 * redraw, relayout or reload it. disposeResources undoes the registration and the viewer
 * listeners.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.coverage.ClassCoverage;
import com.lanvotro.coverage.CoverageEntry;
import com.lanvotro.coverage.CoverageReader;
import com.lanvotro.coverage.LineCoverage;
import com.lanvotro.eclipse.core.resources.DotAgitatorFile;
import com.lanvotro.eclipse.core.util.PluginUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.text.source.IVerticalRulerInfoExtension;
import org.eclipse.jface.text.source.IVerticalRulerListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

/**
 * The coverage column of a Java editor's ruler: a colour per covered, uncovered or partly covered line and,
 * in the extended mode, the line's counts.
 */
public class CoverageRuler implements IVerticalRulerColumn, IVerticalRulerInfoExtension {
    /**
     * Fill colours for fully, not and partly covered lines; getLineColor returns one of these
     * three or null.
     */
    static final Color COVERED = new Color(160, 230, 160);
    static final Color UNCOVERED = new Color(240, 150, 150);
    static final Color PARTLY_COVERED = new Color(245, 225, 130);

    /** Adapter type of CoverageEditorListener's lookup, loaded on first use. */
    static Class adapterClass;

    /**
     * Open rulers keyed by the IResource of their compilation unit. A second editor on the same
     * resource replaces the first entry, and refreshAll and CoverageRunner walk the values.
     */
    private static final Map editors = new HashMap();

    final IEditorPart editor;
    /**
     * Set in createControl only when the directory holds a data file of the unit's primary type;
     * while it is null, loadCoverage reads nothing and clears the display.
     */
    File coverageDir;

    /**
     * One object serves as viewport, text, text-input and document listener; createControl adds it
     * and disposeResources removes it in the same four roles.
     */
    private final CoverageEditorListener listener = new CoverageEditorListener(this);
    private final CoverageAnnotationHover hover = new CoverageAnnotationHover(this);
    private ICompilationUnit unit;
    private LineCoverage[] lineCoverageArray;
    private String[] lineLabelArray;
    private String message;
    private CompositeRuler parentRuler;
    private ITextViewer viewer;
    private StyledText textWidget;
    private Canvas canvas;
    private Font font;
    private int charWidth;
    /**
     * Text widget's top pixel as seen by the last paint; -1 until the first paint.
     */
    private int topPixel = -1;

    public CoverageRuler(IEditorPart editor) {
        this.editor = editor;
    }

    static Class loadClass(String name) {
        return TreeColumnHelper.classForName(name);
    }

    /** The open rulers by the resource of their compilation unit. */
    static Map getEditors() {
        return editors;
    }

    /** Every open ruler reloads its coverage. */
    public static void refreshAll() {
        // Each reload is queued with asyncExec, so it runs later on the UI thread whatever thread
        // calls refreshAll; this loop only reads the map.
        for (Iterator iter = editors.values().iterator(); iter.hasNext();) {
            Display.getDefault().asyncExec(new RefreshCoverageRunnable((CoverageRuler) iter.next()));
        }
    }

    static int getTopPixel(CoverageRuler ruler) {
        return ruler.topPixel;
    }

    static LineCoverage[] getLineCoverageArray(CoverageRuler ruler) {
        return ruler.lineCoverageArray;
    }

    static void setLineCoverageArray(CoverageRuler ruler, LineCoverage[] lineCoverages) {
        ruler.lineCoverageArray = lineCoverages;
    }

    static String[] getLineLabelArray(CoverageRuler ruler) {
        return ruler.lineLabelArray;
    }

    static void setLineLabelArray(CoverageRuler ruler, String[] labels) {
        ruler.lineLabelArray = labels;
    }

    static ICompilationUnit getUnit(CoverageRuler ruler) {
        return ruler.unit;
    }

    static void setUnit(CoverageRuler ruler, ICompilationUnit unit) {
        ruler.unit = unit;
    }

    static CoverageEditorListener getListener(CoverageRuler ruler) {
        return ruler.listener;
    }

    /** Tells whether the coverage directory holds a data file of the unit's primary type. */
    static boolean hasCoverageFileOf(CoverageRuler ruler) {
        return coverageFileDirOf(ruler) != null;
    }

    /** The coverage directory when it holds a data file of the unit's primary type, else null. */
    private static File coverageFileDirOf(CoverageRuler ruler) {
        File dir = findCoverageDir(ruler.unit);
        IType type = ruler.unit.findPrimaryType();
        String[] files = dir == null || type == null ? null
                : dir.list(new SuffixFilenameFilter(ruler, type.getFullyQualifiedName()));
        return files != null && files.length > 0 ? dir : null;
    }

    private static File findCoverageDir(ICompilationUnit unit) {
        try {
            // Any exception while reading the project's settings or asking for the directory is
            // swallowed and reported as no directory.
            return new DotAgitatorFile(unit.getJavaProject().getProject()).getCoverageDir();
        } catch (Exception e) {
            return null;
        }
    }

    static CompositeRuler getRulerOf(CoverageRuler ruler) {
        return ruler.parentRuler;
    }

    static ITextViewer getViewerOf(CoverageRuler ruler) {
        return ruler.viewer;
    }

    static Canvas getCanvasOf(CoverageRuler ruler) {
        return ruler.canvas;
    }

    static StyledText getTextWidgetOf(CoverageRuler ruler) {
        return ruler.textWidget;
    }

    static void paintOf(CoverageRuler ruler, GC gc) {
        ruler.paint(gc);
    }

    static void refreshOf(CoverageRuler ruler) {
        ruler.loadCoverage();
    }

    /**
     * Order matters: viewer and textWidget are set before the listeners, and coverageDir is found
     * before loadCoverage, which returns early while it is null. When the editor input is not a
     * compilation unit, unit stays null, nothing is registered and loadCoverage clears everything.
     */
    public Control createControl(CompositeRuler parentRuler, Composite parentControl) {
        this.parentRuler = parentRuler;
        viewer = parentRuler.getTextViewer();
        textWidget = viewer.getTextWidget();
        canvas = new Canvas(parentControl, SWT.NO_FOCUS);
        canvas.addPaintListener(new PaintHandler(this));
        canvas.addDisposeListener(new DisposeHandler(this));
        canvas.addMouseListener(new LineSelectionMouseListener(this));
        viewer.addViewportListener(listener);
        viewer.addTextListener(listener);
        viewer.addTextInputListener(listener);
        // With no document yet, no document listener is added at this point.
        if (viewer.getDocument() != null) {
            viewer.getDocument().addDocumentListener(listener);
        }
        IJavaElement element = editor.getEditorInput().getAdapter(IJavaElement.class);
        if (element instanceof ICompilationUnit) {
            unit = (ICompilationUnit) element;
            editors.put(unit.getResource(), this);
            coverageDir = coverageFileDirOf(this);
        }
        loadCoverage();
        // RefreshTask runs on a later turn of the UI event loop, after createControl has returned
        // the canvas to the ruler.
        canvas.getDisplay().asyncExec(new RefreshTask(this));
        return canvas;
    }

    public Control getControl() {
        return canvas;
    }

    public void setModel(IAnnotationModel model) {
    }

    /**
     * The stored font is the one computeCharWidths and paint use; everything else is queued as
     * ReloadTask, and only while the canvas exists.
     */
    public void setFont(Font font) {
        this.font = font;
        if (canvas != null && !canvas.isDisposed()) {
            canvas.getDisplay().asyncExec(new ReloadTask(this));
        }
    }

    public IAnnotationHover getHover() {
        return hover;
    }

    public IAnnotationModel getModel() {
        return null;
    }

    public void addVerticalRulerListener(IVerticalRulerListener listener) {
    }

    public void removeVerticalRulerListener(IVerticalRulerListener listener) {
    }

    /** No width while coverage is hidden or off; a colour strip, or room for the longest label when extended. */
    public int getWidth() {
        if (!isShowing()) {
            return 0;
        }
        int longest = 0;
        for (int i = 0; lineLabelArray != null && i < lineLabelArray.length; i++) {
            longest = Math.max(longest, lineLabelArray[i] == null ? 0 : lineLabelArray[i].length());
        }
        return Math.max(8, longest * charWidth + 6);
    }

    private static IPreferenceStore preferences() {
        return AgitatorCoveragePlugin.getDefault().getPreferenceStore();
    }

    /**
     * Both preferences must agree: coverage shown, and a ruler type other than off.
     */
    private static boolean isShowing() {
        return preferences().getBoolean(CoveragePreferences.SHOW_COVERAGE)
                && preferences().getInt(CoveragePreferences.COVERAGE_RULER_TYPE) != CoveragePreferences.COVERAGE_OFF;
    }

    public void redraw() {
        if (canvas != null && !canvas.isDisposed()) {
            canvas.redraw();
        }
    }

    /**
     * Queued rather than drawn at once, so callers off the UI thread may use it.
     */
    void scheduleRedraw() {
        if (canvas != null && !canvas.isDisposed()) {
            canvas.getDisplay().asyncExec(new RedrawRunnable(this));
        }
    }

    /**
     * Relayout goes through the parent ruler so a new getWidth result takes effect. parentRuler is
     * set before the canvas exists, so the canvas check also guards it.
     */
    void layoutViewer(boolean redraw) {
        if (canvas != null && !canvas.isDisposed()) {
            parentRuler.relayout();
            if (redraw) {
                redraw();
            }
        }
    }

    /**
     * charWidth is the width of "0" in the ruler font, or in the text widget's font when none was
     * set. getWidth multiplies label length by it, so labels made of digits and '/' are sized from
     * one digit. The temporary GC is disposed here.
     */
    void computeCharWidths() {
        if (canvas == null || canvas.isDisposed()) {
            return;
        }
        GC gc = new GC(canvas);
        gc.setFont(font != null ? font : textWidget.getFont());
        charWidth = gc.stringExtent("0").x;
        gc.dispose();
    }

    /**
     * The two-argument remove drops the entry only while it still maps to this ruler, so a newer
     * ruler for the same resource stays registered. viewer must be set, that is, createControl
     * must have run.
     */
    void disposeResources() {
        if (unit != null) {
            editors.remove(unit.getResource(), this);
        }
        viewer.removeViewportListener(listener);
        viewer.removeTextListener(listener);
        viewer.removeTextInputListener(listener);
        if (viewer.getDocument() != null) {
            viewer.getDocument().removeDocumentListener(listener);
        }
    }

    /** Forgets the coverage of the previous input and loads the current one's. */
    void unregister() {
        lineCoverageArray = null;
        lineLabelArray = null;
        message = null;
        if (canvas != null && !canvas.isDisposed()) {
            canvas.getDisplay().asyncExec(new RefreshCoverageRunnable(this));
        }
    }

    /**
     * Integer division drops a partly visible last line; for example, height 100 with line height
     * 15 gives 6.
     */
    int getVisibleLineCount() {
        return canvas.getClientArea().height / textWidget.getLineHeight();
    }

    String getMessage() {
        return message;
    }

    String getLineLabel(int line) {
        return lineLabelArray == null || line < 0 || line >= lineLabelArray.length ? null : lineLabelArray[line];
    }

    LineCoverage[] getLineCoverages() {
        return lineCoverageArray;
    }

    /** Green when every entry of the line ran, red when none did, yellow in between; null without entries. */
    Color getLineColor(int line) {
        if (lineCoverageArray == null || line < 0 || line >= lineCoverageArray.length
                || lineCoverageArray[line].getEntries().isEmpty()) {
            return null;
        }
        int covered = 0;
        for (Iterator iter = lineCoverageArray[line].getEntries().iterator(); iter.hasNext();) {
            covered += ((CoverageEntry) iter.next()).getCount() > 0 ? 1 : 0;
        }
        int all = lineCoverageArray[line].getEntries().size();
        return covered == all ? COVERED : covered == 0 ? UNCOVERED : PARTLY_COVERED;
    }

    /** Reads the unit's line coverage from the coverage directory; labels only in the extended mode. */
    private void loadCoverage() {
        // Clearing first means an early return or an exception leaves nothing displayed instead of
        // older data.
        lineCoverageArray = null;
        lineLabelArray = null;
        message = null;
        if (unit == null || coverageDir == null || viewer == null || viewer.getDocument() == null) {
            return;
        }
        try {
            IType[] types = unit.getAllTypes();
            // getAllTypes includes nested types, so CoverageReader is asked for the data of every
            // class declared in the unit.
            String[] classNames = new String[types.length];
            for (int i = 0; i < types.length; i++) {
                classNames[i] = types[i].getFullyQualifiedName();
            }
            // One entry per document line, each filled with an empty LineCoverage, so getLineColor
            // and countsOf never meet null.
            LineCoverage[] lines = new LineCoverage[viewer.getDocument().getNumberOfLines()];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = new LineCoverage();
            }
            Iterator classes = CoverageReader.read(classNames, coverageDir, new CoverageClassLocator(unit))
                    .getCoverageMap().values().iterator();
            while (classes.hasNext()) {
                ClassCoverage coverage = (ClassCoverage) classes.next();
                // A null ClassCoverage in the map is skipped.
                for (Iterator iter = coverage == null ? null : coverage.getLines().entrySet().iterator();
                        iter != null && iter.hasNext();) {
                    Map.Entry line = (Map.Entry) iter.next();
                    int index = ((Integer) line.getKey()).intValue() - 1;
                    if (index >= 0 && index < lines.length) {
                        // When two classes report the same line, the one visited later in the
                        // map's order wins.
                        lines[index] = (LineCoverage) line.getValue();
                    }
                }
            }
            lineCoverageArray = lines;
            // Labels are built only in the extended mode; otherwise lineLabelArray stays null and
            // getWidth falls back to 8 pixels.
            if (preferences().getInt(CoveragePreferences.COVERAGE_RULER_TYPE) == CoveragePreferences.COVERAGE_EXTENDED) {
                lineLabelArray = new String[lines.length];
                for (int i = 0; i < lines.length; i++) {
                    lineLabelArray[i] = lines[i].getEntries().isEmpty() ? null : countsOf(lines[i]);
                }
            }
        } catch (Exception e) {
            // An exception without a message is stored as the text "null" for getMessage.
            message = String.valueOf(e.getMessage());
            PluginUtils.logExceptionInfo(e, AgitatorCoveragePlugin.ID);
        }
        // Runs after a failure too, so charWidth always follows the current font.
        computeCharWidths();
    }

    /**
     * Joins the counts of the line's entries with '/'; for example, counts 3, 0 and 12 give
     * "3/0/12".
     */
    private static String countsOf(LineCoverage line) {
        StringBuffer counts = new StringBuffer();
        for (Iterator iter = line.getEntries().iterator(); iter.hasNext();) {
            counts.append(counts.length() > 0 ? "/" : "").append(((CoverageEntry) iter.next()).getCount());
        }
        return counts.toString();
    }

    /**
     * The background is always filled and topPixel always recorded, even when nothing else is
     * drawn. Only widget lines from the top index down to the line at the canvas bottom are
     * visited, capped at the widget's last line.
     */
    private void paint(GC gc) {
        Rectangle area = canvas.getClientArea();
        gc.setBackground(textWidget.getBackground());
        gc.fillRectangle(area);
        topPixel = textWidget.getTopPixel();
        if (lineCoverageArray == null || !isShowing()) {
            return;
        }
        gc.setFont(font != null ? font : textWidget.getFont());
        gc.setForeground(textWidget.getForeground());
        int last = Math.min(textWidget.getLineCount() - 1, textWidget.getLineIndex(area.height));
        for (int widgetLine = textWidget.getTopIndex(); widgetLine <= last; widgetLine++) {
            // With ITextViewerExtension5 the widget line is mapped to its model line, because the
            // coverage arrays follow document lines, not folded widget lines. A -1 from that
            // mapping fails getLineColor's range check and is skipped.
            int line = viewer instanceof ITextViewerExtension5
                    ? ((ITextViewerExtension5) viewer).widgetLine2ModelLine(widgetLine) : widgetLine;
            Color color = getLineColor(line);
            if (color != null) {
                int y = textWidget.getLinePixel(widgetLine);
                gc.setBackground(color);
                gc.fillRectangle(0, y, area.width, textWidget.getLineHeight());
                String label = getLineLabel(line);
                if (label != null) {
                    // Drawn 3 pixels in and transparent over the fill; the 6 extra pixels in
                    // getWidth leave room for it.
                    gc.drawString(label, 3, y, true);
                }
            }
        }
    }
}
