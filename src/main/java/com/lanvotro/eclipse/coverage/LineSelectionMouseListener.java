/*
 * On a left press, selects the whole line under the pointer and attaches move and track listeners
 * to the ruler canvas, so drags are tracked only while the button is down. Each move either
 * extends the selection from that anchor line to the line under the pointer or, when the pointer
 * leaves the canvas vertically, starts a timed auto-scroll task in that direction. Release or
 * double-click detaches the listeners and clears the scroll direction. Static accessors expose
 * private state and selection extension to package code such as the scroll tasks, which receive
 * this listener.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * This listener allows extended and line-based text selection
 * by dragging the mouse over the ruler.
 */
class LineSelectionMouseListener implements MouseListener, MouseMoveListener, MouseTrackListener {

    /**
     * Region of the anchor line, kept fixed while dragging so every extension is a union with it.
     */
    private IRegion selectedRegion;
    private int anchorLine;
    /**
     * Holds the ruler's visible line count taken when the selection starts; read through
     * topLineOf.
     */
    private int topLine;
    /**
     * 0 when not scrolling, otherwise SWT.UP or SWT.DOWN for the running auto-scroll.
     */
    private int scrollDirection;
    private final CoverageRuler ruler;

    LineSelectionMouseListener(final CoverageRuler ruler) {
        this.ruler = ruler;
    }

    public void mouseUp(MouseEvent event) {
        if (event.button == 1) {
            endSelection();
            resetScrollDirection();
        }
    }

    public void mouseDown(MouseEvent event) {
        // The location is recorded for any button so the ruler knows the last clicked line; only
        // button 1 begins a selection.
        CoverageRuler.getRulerOf(ruler).setLocationOfLastMouseButtonActivity(event.x,
                event.y);
        if (event.button == 1) {
            startLineSelection();
        }
    }

    public void mouseDoubleClick(MouseEvent event) {
        CoverageRuler.getRulerOf(ruler).setLocationOfLastMouseButtonActivity(event.x, event.y);
        endSelection();
        resetScrollDirection();
    }

    public void mouseMove(MouseEvent event) {
        // While the pointer is above or below the canvas, scrolling takes over and the selection
        // is not extended here.
        if (!scrollIfOutside(event)) {
            final int documentlineNumber = CoverageRuler.getRulerOf(ruler).toDocumentLineNumber(event.y);
            extendSelectionTo(documentlineNumber);
        }
    }

    public void mouseEnter(MouseEvent e) {
    }

    public void mouseExit(MouseEvent e) {
    }

    public void mouseHover(MouseEvent e) {
    }

    private void startLineSelection() {
        try {
            IDocument document = CoverageRuler.getViewerOf(ruler).getDocument();
            anchorLine = CoverageRuler.getRulerOf(ruler)
                    .getLineOfLastMouseButtonActivity();
            // If the recorded line is out of range, the catch skips the rest, so no drag listeners
            // are added.
            selectedRegion = document.getLineInformation(anchorLine);
            CoverageRuler.getViewerOf(ruler).setSelectedRange(selectedRegion.getOffset(),
                    selectedRegion.getLength());
            topLine = this.ruler.getVisibleLineCount();
            CoverageRuler.getCanvasOf(ruler).addMouseMoveListener(this);
            CoverageRuler.getCanvasOf(ruler).addMouseTrackListener(this);
        } catch (BadLocationException e) {
            // no selection
        }
    }

    private void endSelection() {
        CoverageRuler.getCanvasOf(ruler).removeMouseMoveListener(this);
        CoverageRuler.getCanvasOf(ruler).removeMouseTrackListener(this);
    }

    private void extendSelectionTo(final int line) {
        try {
            IRegion extensionRegion = CoverageRuler.getViewerOf(ruler).getDocument()
                    .getLineInformation(line);
            int start = Math.min(selectedRegion.getOffset(), extensionRegion
                    .getOffset());
            int end = Math.max(selectedRegion.getOffset()
                    + selectedRegion.getLength(), extensionRegion.getOffset()
                    + extensionRegion.getLength());
            if (line < anchorLine) {
                // Dragging upward passes a negative length from the end so the selection is
                // reversed; e.g. anchor at offset 100 length 20 and target at offset 40 length 10
                // give start 40, end 120 and setSelectedRange(120, -80).
                CoverageRuler.getViewerOf(ruler).setSelectedRange(end, start - end);
            } else {
                CoverageRuler.getViewerOf(ruler).setSelectedRange(start, end - start);
            }
        } catch (BadLocationException e) {
            // no selection
        }
    }

    private void resetScrollDirection() {
        scrollDirection = 0;
    }

    private boolean scrollIfOutside(MouseEvent e) {
        Rectangle clientArea = CoverageRuler.getCanvasOf(ruler).getClientArea();
        // Only the vertical position matters: y past the client height scrolls down, negative y
        // scrolls up, and anything inside stops scrolling and returns false.
        if (e.y > clientArea.height) {
            startAutoScroll(SWT.DOWN);
            return true;
        }
        if (e.y < 0) {
            startAutoScroll(SWT.UP);
            return true;
        }
        resetScrollDirection();
        return false;
    }

    private void startAutoScroll(final int scrollDirectionP) {
        // Already scrolling this way, so repeated move events do not schedule another task.
        if (scrollDirection == scrollDirectionP) {
            return;
        }
        // Delay in milliseconds before the scroll task runs on the display thread.
        int scrollDelta = 5;
        final Display display = CoverageRuler.getCanvasOf(ruler).getDisplay();

        Runnable runnable = null;
        switch (scrollDirectionP) {
        case SWT.DOWN:
            runnable = new ScrollDownTask(this, display);
            break;
        case SWT.UP:
            runnable = new ScrollUpTask(this, display);
            break;
        }

        if (runnable != null) {
            // The direction is recorded only when a task was created, so an unknown direction
            // leaves the state untouched.
            scrollDirection = scrollDirectionP;
            display.timerExec(scrollDelta, runnable);
        }
    }

    // returns the viewer's top line, counting a partially visible one;
    // -1 if the text widget is missing or disposed
    private int getTopVisibleLine() {

        if (CoverageRuler.getTextWidgetOf(ruler) == null
                || CoverageRuler.getTextWidgetOf(ruler).isDisposed()) { return -1; }

        int topLine = CoverageRuler.getViewerOf(ruler).getTopIndex();
        int partialTopPixel = CoverageRuler.getTextWidgetOf(ruler).getTopPixel()
                % CoverageRuler.getTextWidgetOf(ruler).getLineHeight();
        if (partialTopPixel != 0) {
            topLine--;
        }
        return topLine;
    }

    /**
     * Package accessors take the listener explicitly and expose its scroll direction, top visible
     * line, ruler, stored line count and selection extension.
     */
    static int scrollDirectionOf(LineSelectionMouseListener listener) {
        return listener.scrollDirection;
    }

    static int topVisibleLineOf(LineSelectionMouseListener listener) {
        return listener.getTopVisibleLine();
    }

    static CoverageRuler rulerOf(LineSelectionMouseListener listener) {
        return listener.ruler;
    }

    static void selectLinesOf(LineSelectionMouseListener listener,
            final int line) {
        listener.extendSelectionTo(line);
    }

    static int topLineOf(LineSelectionMouseListener listener) {
        return listener.topLine;
    }
}
