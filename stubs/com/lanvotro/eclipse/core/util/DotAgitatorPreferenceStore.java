// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available):
// a preference store whose values live in the project's settings file.
package com.lanvotro.eclipse.core.util;

import com.lanvotro.eclipse.core.resources.DotAgitatorFile;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.PreferenceStore;

public class DotAgitatorPreferenceStore extends PreferenceStore {
    private final DotAgitatorFile file;

    public DotAgitatorPreferenceStore(DotAgitatorFile file) {
        this.file = file;
        for (String name : file.getProperties().stringPropertyNames()) {
            putValue(name, file.getProperties().getProperty(name));
        }
    }

    /** Every change is written through to the settings file's values. */
    public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
        if (contains(name)) {
            file.getProperties().setProperty(name, getString(name));
        } else {
            file.getProperties().remove(name);
        }
        super.firePropertyChangeEvent(name, oldValue, newValue);
    }

    public void save() throws IOException {
        try {
            file.save(null);
        } catch (CoreException e) {
            throw new IOException(e);
        }
    }
}
