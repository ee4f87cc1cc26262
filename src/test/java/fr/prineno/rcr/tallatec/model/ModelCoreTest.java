/*
 * Tests core model behaviour: how run records what verification finds as messages, how cloned
 * properties stay apart from the originals, how a module's type list changes, and how a referent
 * follows its marker.
 */
package fr.prineno.rcr.tallatec.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ModelCoreTest {

	/**
	 * The concept has no nature property; tests add one where they need it.
	 */
	private static CGObject concept(String id, String label) {
		CGObject cog = new CGObject();
		cog.addProperty(new StringProperty("ID", id, null));
		cog.addProperty(new StringProperty("LABEL", label, "label"));
		return cog;
	}

	@Test
	void runRecordsWhatVerifyFindsWithItsMessage() {
		// An unknown nature value fails run and leaves exactly one message.
		NatureProperty bad = new NatureProperty(99);
		bad.run();
		assertFalse(bad.available());
		assertEquals(1, bad.getMessageCount());
		assertEquals("Unknown kind of object: edit nature property", bad.getMessage(0).str);

		CGObject cog = concept("c1", "Person");
		cog.addProperty(new NatureProperty(1));
		assertEquals(1, cog.getNature());
		assertTrue(cog.getProperty("nature").available());

		// an untyped concept fails; once typed, the next run passes and drops the old message
		TypeProperty type = new TypeProperty(2, "type");
		cog.addProperty(type);
		cog.getType().run();
		assertFalse(type.available());
		assertEquals("Untyped concept", type.getMessage(0).str);
		type.addType(concept("_ct1", "Person"));
		// Dirty is the only call between the type change and the checks. It reruns the
		// verification, which passes and clears the earlier message.
		type.dirty();
		assertTrue(type.available());
		assertEquals(0, type.getMessageCount());
	}

	@Test
	void clonedPropertiesKeepTheirValuesApart() {
		CGObject cog = concept("c1", "Person");
		cog.addProperty(new BooleanProperty("CONCLUSION", false, null));

		// Only LABEL is copied here. The other entries are the property objects themselves, so
		// editing a copy leaves the concept unchanged until setProperties installs it.
		Object[] copies = cog.cloneEditableProperties();
		for (Object o : copies) {
			CGObjectProperty p = (CGObjectProperty) o;
			if (p.getKey().equals("LABEL"))
				assertTrue(p.validComponent(new JTextField("Student")));
			else
				assertSame(cog.getProperty(p.getKey()), p);
		}
		assertEquals("Person", cog.getLabel());
		cog.setProperties(copies);
		assertEquals("Student", cog.getLabel());

		// These copies are separate objects, so setting the copied boolean leaves the concept's
		// CONCLUSION false.
		for (Object o : cog.cloneProperties())
			if (o instanceof BooleanProperty)
				((BooleanProperty) o).setTrue();
		assertEquals(Boolean.FALSE, cog.getPropertyValue("CONCLUSION"));
	}

	@Test
	void moduleTypeListAddsRemovesAndLists() {
		// CreateModule gives the module a CONCEPT_TYPE type list that the test edits by id.
		ModuleProperty modules = new ModuleProperty("MODULES", new Hashtable(), new Hashtable());
		CGObject module = modules.createModule("animals");
		TypeListProperty concepts = (TypeListProperty) module.getProperty("CONCEPT_TYPE");
		concepts.addType("_ct1");
		concepts.addType("_ct2");
		concepts.removeType("_ct1");
		assertFalse(concepts.contains("_ct1"));
		assertTrue(concepts.contains("_ct2"));
		// The property value is the list as an array, holding only the ids still present.
		assertArrayEquals(new Object[] {"_ct2"}, (Object[]) module.getPropertyValue("CONCEPT_TYPE"));
		concepts.clear();
		assertFalse(concepts.contains("_ct2"));
	}

	@Test
	void referentFollowsItsMarker() {
		// The referent starts as the individual of marker _m1.
		ReferentProperty ref = new ReferentProperty(concept("_m1", "Paul"));
		ref.markerLabelUpdated("Pierre");
		assertEquals("Pierre", ref.toString());
		// Once generic, the referent shows "*" and has no marker id.
		ref.setGeneric();
		assertTrue(ref.isGeneric());
		assertEquals("*", ref.toString());
		assertNull(ref.getMarkerId());
	}
}
