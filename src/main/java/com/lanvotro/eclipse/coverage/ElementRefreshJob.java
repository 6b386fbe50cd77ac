/*
 * A workspace job that refreshes coverage text for a list of Java elements in a coverage summary
 * view, one element at a time, then re-sorts the view. Cancellation is checked before each
 * element, and any throwable becomes an error status instead of propagating.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.util.PluginUtils;

import java.util.List;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;

class ElementRefreshJob extends WorkspaceJob
  {
/**
 * One decoded string serves both as the job name and as the message of the error status.
 */
private static String strings = decodeString(decodeChars(""));
  
  private List elements;
    private CoverageSummaryView view;
    
    public ElementRefreshJob(CoverageSummaryView view, List elements) {
        super(strings);
        
        this.elements = elements;
        this.view = view;
    }
    
    public IStatus runInWorkspace(IProgressMonitor monitor)
    {
        try {
            // A null list is treated as empty, so the job then only re-sorts the view.
            for (int i = 0; elements != null && i < elements.size(); i++) {
                // Returning here skips the re-sort, leaving the elements refreshed so far unsorted
                // in the view.
                if (monitor.isCanceled())
                    return Status.CANCEL_STATUS;
                
                IJavaElement element = (IJavaElement)elements.get(i);
                CoverageTextProvider.refreshElement(view, element, monitor);
            }
            // Runs once, after every element, so the order reflects all refreshed values.
            view.resort();            
        } catch (Throwable t) {
			return PluginUtils.makeStatus(t, strings);
        } finally {
            // Runs on every exit path, including cancel and error, so the monitor is always marked
            // done.
            monitor.done();
        }
        return Status.OK_STATUS;
    }

    private static char[] decodeChars(String encoded)
          {
              char[] store = encoded.toCharArray();
              if (store.length == 1)
              {
                  store[0] ^= 'v';
                  return store;
              }
              return store;
          }

          private static String decodeString(char[] store)
          {
              int len = store.length;
              for (int i=0; i<len; i++)
              {
                  int keyChar;
                  // The key repeats every five characters, so index 5 uses the case-0 key again.
                  switch (i%5)
                  {
                      case 0: keyChar = 0x04; break;
                      case 1: keyChar = 'k'; break;
                      case 2: keyChar = 'r'; break;
                      case 3: keyChar = 'h'; break;
                      default: keyChar = 'v';
                  }
                  store[i] ^= keyChar;
              }
              return (new String(store)).intern();
          }

  }
