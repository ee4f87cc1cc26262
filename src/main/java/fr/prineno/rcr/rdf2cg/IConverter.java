package fr.prineno.rcr.rdf2cg;

import com.hp.hpl.jena.rdf.model.Statement;

/**
 * Converts RDF statements one at a time into the knowledge base.
 */
public interface IConverter {

    /**
     * processes the given statement.
     * @param triple
     */
    public void process(Statement triple) throws Exception;

    /**
     * terminates the process.
     */
    public void terminate();

    public void reset();
}
