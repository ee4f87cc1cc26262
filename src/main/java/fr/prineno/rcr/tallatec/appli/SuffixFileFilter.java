package fr.prineno.rcr.tallatec.appli;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows the directories and the files whose name ends with one of the
 * given extensions, in any case. The first extension is the one given to a file named without
 * any.
 */
public class SuffixFileFilter extends FileFilter {

    protected String[] extensions;

    protected String description;

    /**
     * @param extensions
     *            the extensions without their dot, the default one first
     * @param description
     *            the text shown in the chooser
     */
    public SuffixFileFilter(String[] extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }

    public boolean accept(File file) {
        if (file.isDirectory())
            return true;
        String name = file.getName().toLowerCase();
        for (String extension : extensions) {
            if (name.endsWith("." + extension.toLowerCase()))
                return true;
        }
        return false;
    }

    public String getDescription() {
        return description;
    }

    public String getDefaultExtension() {
        return extensions[0];
    }
}
