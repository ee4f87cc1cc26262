/*
 * Turns each RDF statement into one ternary relation in the Environment's fact graph, with
 * subject, predicate and object as concepts on argument positions 1, 2 and 3. The constructor
 * picks the relation type: a relation root whose signature has three entries, or else a new type
 * that it creates. process hands each statement to a StatementTask built by createConverter, which
 * subclasses can override. reset swaps in a fresh task.
 */
package fr.prineno.rcr.rdf2cg;

import com.hp.hpl.jena.rdf.model.Statement;

import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;

import java.rmi.dgc.VMID;
import java.util.ArrayList;

public class JF_RDF2CG implements IConverter {

    protected Environment env;

    protected StatementTask converter = null;

    protected String rtId = null;
    protected String ctId = null;

    public JF_RDF2CG(Environment env) {
        this.env=env;
        converter = createConverter();
        // Root as returned by getRoot(false). It is used for all three arguments of a created
        // triple type.
        ctId = env.getVocabulary().getConceptTypeHierarchy().getRoot(false);

        String[] rtRoots=env.getVocabulary().getRelationTypeHierarchy().getRoots();

        // If several roots have three-entry signatures, the last one seen wins.
        for (String root : rtRoots)
        {
            if (env.getVocabulary().getConjunctiveSignature(root).size()==3)
                rtId=root;
        }
        if (rtId==null)
        {
            rtId=(new VMID()).toString();
            String label="triple";
            // Prepends underscores until the label is free, e.g. with "triple" and "_triple" taken
            // it becomes "__triple".
            while (env.getVocabulary().getRelationTypeId(label, env.default_lang)!=null)
            {
                label="_"+label;
            }
            env.getVocabulary().addRelationType(rtId, label, "ternary relation type used to represent RDF triple.", env.default_lang);
            ArrayList<String[]> sign=new ArrayList<String[]>();
            sign.add(new String[]{ ctId});
            sign.add(new String[]{ ctId});
            sign.add(new String[]{ ctId});
            env.getVocabulary().setConjunctiveSignature(rtId, sign);
        }

    }

    protected StatementTask createConverter()
    {
        return (new TernaryFromTriple());
    }

    public void process(Statement triple) throws Exception {
        converter.process(triple);
    }

    /**
     * terminates the process.
     */
    public void terminate() {

    }

    public void reset() {
        converter=createConverter();
    }

    protected class TernaryFromTriple extends StatementTask
    {
        @Override
        public void process(Statement triple) throws Exception
        {
            // The predicate goes through addConcept(Resource), so it shares a vertex with the same
            // URI used as a subject or object. The object is attached afterwards as argument 3,
            // because addRelation links only two arguments.
            Concept s = env.addConcept(triple.getSubject());
            Concept p = env.addConcept(triple.getPredicate());
            Relation r=env.addRelation(rtId, s, p);
            Concept o = env.addConcept(triple.getObject());
            env.getGraph().addEdge(o.getId(), r.getId(), 3);
        }
    }
}
