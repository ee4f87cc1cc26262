/*
 * Jena RDFVisitor that records visited resources by URI, stores blank-node statements by node id,
 * and turns literals into Java values. visitURI also reports rdf:type statements whose class lies
 * in an RDFS namespace. The static helpers test whether a statement's object is an RDF list or
 * container, and whether a resource's URI is in an RDFS namespace.
 */
package fr.prineno.rcr.rdf2cg;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.impl.XMLLiteralType;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFVisitor;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.HashMap;
import java.util.Map;

public class RDF2CGVisitor implements RDFVisitor {
	
	/**
	 * URI to resource, filled by visitURI; a URI seen again is reported and then replaced.
	 */
	protected Map<String, Resource> mapResource;
	protected Map<String, Resource> mapBlank;
	protected Map<String, Statement> mapResourceStmt;
	protected Map<String, Statement> mapBlankStmt;
	
	public RDF2CGVisitor() {		
		mapResource = new HashMap<String, Resource>();
		mapBlank = new HashMap<String, Resource>();
		mapResourceStmt = new HashMap<String, Statement>();
		mapBlankStmt = new HashMap<String, Statement>();
	}

	public Object visitBlank(Resource resource, AnonId id) {
        if (!resource.isAnon()) {
        	System.out.println("Blank node is expected here");
        }
		StmtIterator it = resource.listProperties();
		while(it.hasNext()) {
			// put overwrites, so for a blank node with several properties only the last statement
			// listed stays under its id.
			mapBlankStmt.put(id.toString(), it.nextStatement());
		}
        return null;
	}

	public Object visitURI(Resource resource, String uri) {
		if (resource.isAnon()) {
			System.out.println("Blank node is unexpected here");
        }
		
		if (resource.hasProperty(RDF.type)) {
			String s = "";
			StmtIterator it = resource.listProperties(RDF.type);
			while(it.hasNext()) {
				Statement stmt = it.next();
				
				// Such types are only reported on the console; nothing is stored for them.
				if (stmt.getObject().isResource() && isRDFSClass((Resource) stmt.getObject())) {
					System.out.println(new StringBuilder("type ignored with ").append(stmt.getSubject()).append(" -> ")
							.append(stmt.getObject()).toString());
				}
			}
	    }
		
		if (mapResource.get(uri) != null) {
			System.out.println("visitURI deja vu");
		}
		mapResource.put(uri, resource);
		StmtIterator it = resource.listProperties();		
		while(it.hasNext()) {
			Statement stmt = it.nextStatement();
			if (objectIsList(stmt)) {
				continue;
			} else if (objectIsBag(stmt)) {
				continue;
			} else if (objectIsAlt(stmt)) {
				continue;
			} else if (objectIsSeq(stmt)) {
				continue;
			}
		}
        return null;
	}

	public Object visitLiteral(Literal literal) {
		RDFDatatype dataType = literal.getDatatype();
        if (dataType != null) {
            // An XMLLiteral yields its lexical string, other typed literals the Java value from
            // their datatype, and untyped literals their string; for example "42"^^xsd:int gives
            // an Integer 42.
            if (XMLLiteralType.theXMLLiteralType.equals(dataType))
                return literal.getString();                  
            else 
                return literal.getValue();
        }
        return literal.getString();
	}
	
	public static boolean objectIsList(Statement stmt) { 
		// A list is recognised by rdf:first on the object; the empty list rdf:nil has no
		// rdf:first, so it does not count as a list here.
		if (stmt.getObject().isResource() && ((Resource)stmt.getObject()).hasProperty(RDF.first)) {
			return true;
		}
		return false;
	}
	
	public static boolean objectIsBag(Statement stmt) { 
		if (stmt.getObject().isResource() && ((Resource)stmt.getObject()).hasProperty(RDF.type, RDF.Bag)) {
			return true;
		}
		return false;
	}
	
	public static boolean objectIsSeq(Statement stmt) { 
		if (stmt.getObject().isResource() && ((Resource)stmt.getObject()).hasProperty(RDF.type, RDF.Seq)) {
			return true;
		}
		return false;
	}
	
	public static boolean objectIsAlt(Statement stmt) { 
		if (stmt.getObject().isResource() && ((Resource)stmt.getObject()).hasProperty(RDF.type, RDF.Alt)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only the URI prefix is checked, so a blank node (null URI) gives false, and any term in
	 * either RDFS namespace, such as rdfs:Class, gives true.
	 */
	public static boolean isRDFSClass(Resource res) {
		if (res.getURI() != null 
				&& (res.getURI().startsWith("http://www.w3.org/2000/01/rdf-schema#") 
				    || res.getURI().startsWith("http://www.w3.org/TR/1999/PR-rdf-schema-19990303#"))) {
			return true;
		}
		return false;
	}

}
