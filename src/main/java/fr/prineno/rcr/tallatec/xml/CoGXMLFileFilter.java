package fr.prineno.rcr.tallatec.xml;

import fr.prineno.rcr.tallatec.appli.SuffixFileFilter;

/**
 * The file chooser filter of CoGXML documents: directories and *.cogxml files.
 */
public class CoGXMLFileFilter extends SuffixFileFilter {

    public CoGXMLFileFilter() {
        super(new String[] { "cogxml" }, "CoGXML document (*.cogxml)");
    }
}
