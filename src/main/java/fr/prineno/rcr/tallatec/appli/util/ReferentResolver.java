package fr.prineno.rcr.tallatec.appli.util;

import fr.prineno.rcr.tallatec.model.CGObject;

/**
 * Sets the referent of a concept whose label names no known individual, in place of the
 * individuals manager creating a marker for it (see Individuals.updateReferent).
 */
public interface ReferentResolver {

	void updateReferent(CGObject concept, String referentString);
}
