/*
 * Collects the image names that the main sources load, and checks that each one resolves through
 * `IconFactory`, along with four fixed icons. Names are found by two regular expressions run over
 * the raw text of each `.java` file under `src/main/java`. The flag pattern is applied only to
 * `LanguageProperty.java`.
 */
package fr.prineno.rcr.tallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

class ResourcesTest {

	/**
	 * The names loaded relative to the editor class and those given to the icon factory, which
	 * both resolve in the folder /fr/prineno/rcr/tallatec/resources/.
	 */
	private static final Pattern LOADED = Pattern.compile(
			"(?:TallaTecEditor\\s*\\.\\s*class\\s*\\.\\s*getResource\\s*\\(\\s*\"resources/|IconFactory\\s*\\.\\s*(?:getImageIcon|getResource)\\s*\\(\\s*\")([^\"]+)\"");

	/** the flags of the language table, loaded by the same relative name */
	private static final Pattern FLAG = Pattern.compile("\"(\\w+\\.gif)\"\\}");

	@Test
	void everyImageTheCodeLoadsResolves() throws IOException {
		TreeSet<String> names = new TreeSet<String>();
		List<Path> sources = new ArrayList<Path>();
		// The walk starts at the working directory, and try-with-resources closes the stream.
		try (Stream<Path> walk = Files.walk(Paths.get("."))) {
			walk.filter(p -> p.toString().endsWith(".java") && p.toString().contains("/src/main/java/"))
					.forEach(sources::add);
		}
		for (Path source : sources) {
			Matcher m = LOADED.matcher(new String(Files.readAllBytes(source), "UTF-8"));
			while (m.find())
				names.add(m.group(1));
			if (source.endsWith(Paths.get("appli", "pref", "LanguageProperty.java"))) {
				m = FLAG.matcher(new String(Files.readAllBytes(source), "UTF-8"));
				while (m.find())
					names.add(m.group(1));
			}
		}
		// A lower bound on names found, so a pattern that stops matching fails here instead of
		// passing with nothing to check.
		assertTrue(names.size() > 60, "names found: " + names);
		List<String> missing = new ArrayList<String>();
		for (String name : names)
			if (IconFactory.getImageIcon(name) == null)
				missing.add(name);
		// Comparing with an empty list prints every missing name on failure.
		assertEquals(List.of(), missing);
		assertTrue(IconFactory.getViewIcon() != null && IconFactory.getVocabularyIcon() != null
				&& IconFactory.getFactIcon(true) != null && IconFactory.getRuleIcon(false) != null);
	}
}
