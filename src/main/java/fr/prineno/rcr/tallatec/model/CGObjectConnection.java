package fr.prineno.rcr.tallatec.model;

/**
 * A connection is itself a CGObject, so it carries its own properties alongside its two endpoints.
 */
public class CGObjectConnection extends CGObject
{
	protected CGObject source;
	protected CGObject target;
  
	/**
	 * construit un objet de connexion de graphe conceptuel
	 */
	public CGObjectConnection(CGObject _source_vertex, CGObject _target_vertex)
	{
		// Endpoints are stored as given; null is not rejected.
		super();
		source = _source_vertex;
		target = _target_vertex;
	}
	
	/** retourne la source de la connexion */
	public CGObject getSource()
	{
		return source;
	}
	
	/** retourne la cible de la connexion */
	public CGObject getTarget()
	{
		return target;
	}
	
	/** remappe la connexion */
	public void remap(CGObject _source_vertex, CGObject _target_vertex)
	{
		// Replaces both endpoints in one call.
		source = _source_vertex;
		target = _target_vertex;
	}
	
	public CGObject setTarget()
	{
		return target;
	}
	
	/** retourne le nom de la connexion */
	public String toString()
	{
		// Uses displayText directly, so unlike CGObject.toString the "container" property has no
		// effect here.
		return displayText();
	}
	
	public void setSource(CGObject source)
	{
		this.source = source;
	}
	
	public void setTarget(CGObject target)
	{
		this.target = target;
	}
}
