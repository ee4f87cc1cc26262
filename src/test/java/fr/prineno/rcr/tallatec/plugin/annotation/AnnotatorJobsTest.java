package fr.prineno.rcr.tallatec.plugin.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.dorrinia.ana.gen.studio.IndexingStudioJobsTest;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The File Annotator started as the README starts it (run-rcp.sh, under OSGi, on a copy of the
 * sample annotation folder), with AnnotatorProbe added to the TallaTec bundle as a fragment that
 * runs each job as a user would and closes the window; then started again on the folder it saved,
 * and quit through File > Exit; then started in an empty folder.
 */
class AnnotatorJobsTest {

	static String output, restarted, missing;
	static int exitCode;

	/** the probe's model processor, which answers the dialogs that open before the window */
	static final String EARLY = "<extension id=\"probe\" point=\"org.eclipse.e4.workbench.model\"><processor beforefragment=\"true\" class=\""
			+ AnnotatorProbe.Early.class.getName() + "\"/></extension>\n";

	@BeforeAll
	static void runAnnotator() throws Exception {
		Path run = Path.of("target/annotator-probe");
		IndexingStudioJobsTest.delete(run);
		output = IndexingStudioJobsTest.runProbed(AnnotatorProbe.class, EARLY, "pellavik.application", run.resolve("work"), "samples/annotator", "");
		restarted = IndexingStudioJobsTest.runProbed(AnnotatorProbe.class, EARLY, "pellavik.application", run.resolve("work"), "samples/annotator",
				"-Dannotator.probe.restart=true");
		exitCode = IndexingStudioJobsTest.exitCode;
		// an empty working directory: the folder of the preference holds no vocabulary
		missing = IndexingStudioJobsTest.runProbed(AnnotatorProbe.class, EARLY, "pellavik.application", run.resolve("empty"), "",
				"-Dannotator.probe.missing=true");
	}

	static void job(String output, String name) {
		assertTrue(output.contains("PROBE ok: " + name + "\n"), output);
	}

	@Test void startsWithTheVocabularyAndAnnotationsOfItsFolder() { job(output, "start"); }
	@Test
	void missingVocabularyOpensThePreferencePage() {
		job(missing, "missing vocabulary");
		assertFalse(Files.exists(Path.of("target/annotator-probe/empty/annotations.cogxml")), "nothing written on closing");
	}

	@Test void explorerListsFilesAndFolders() { job(output, "explorer"); }
	@Test void editAnnotationMakesItFromThePatternOfFiles() { job(output, "edit annotation"); }
	@Test void imagesAreDescribedByTheirSize() { job(output, "image annotation"); }
	@Test void doubleClickOpensAStoredAnnotation() { job(output, "double click"); }
	@Test void generalGraphShowsTheAnnotationWithItsNeighbours() { job(output, "general graph"); }
	@Test void typeAndFileDraggedIntoTheAnnotation() { job(output, "drag type and file"); }
	@Test void editorToolbarAndPopup() { job(output, "editor toolbar and popup"); }
	@Test void deleteAnnotation() { job(output, "delete annotation"); }
	@Test void clearGeneralGraph() { job(output, "clear general graph"); }
	@Test void publicationGraphLoadedEditedAndSaved() { job(output, "publication graph"); }
	@Test void typeViews() { job(output, "type views"); }
	@Test void errorsResultsAndProjectViews() { job(output, "errors results and project views"); }
	@Test void preferencesTurnOnTheAnnotationOfDirectories() { job(output, "preferences"); }
	@Test void fileMenuTogglesTheExplorer() { job(output, "explorer toggle"); }
	@Test void helpAbout() { job(output, "about"); }
	@Test void closingSavesTheAnnotationsAndTheAuthorGraphForTheNextStart() { job(restarted, "restart"); }

	@Test
	void quitsThroughFileExit() {
		assertTrue(restarted.contains("PROBE: "), restarted);
		assertEquals(0, exitCode, restarted);
	}
}
