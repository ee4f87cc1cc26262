package fr.dorrinia.ana.gen.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Indexing Studio started as the README starts it (run-rcp.sh, under OSGi, on a copy of the
 * sample storage), with StudioProbe added to the program's bundle as a fragment that runs each job as a user
 * would and quits through Studio > Quit.
 */
class IndexingStudioJobsTest {

	static String output, restarted;
	static int exitCode;

	@BeforeAll
	static void runStudio() throws Exception {
		Path run = Path.of("target/studio-probe");
		if (Files.exists(run)) {
			try (Stream<Path> files = Files.walk(run)) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Path bundle = Files.createDirectories(run.resolve("bundle/fr/dorrinia/ana/gen/studio"));
		try (Stream<Path> classes = Files.list(Path.of("target/test-classes/fr/dorrinia/ana/gen/studio"))) {
			for (Path c : (Iterable<Path>) classes::iterator)
				if (c.getFileName().toString().startsWith("StudioProbe"))
					Files.copy(c, bundle.resolve(c.getFileName()));
		}
		Files.createDirectories(run.resolve("bundle/META-INF"));
		Files.writeString(run.resolve("bundle/META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: fr.prineno.rcr.tallatec.probe;singleton:=true\nBundle-Version: 1.0.0\n"
				+ "Fragment-Host: fr.prineno.rcr.tallatec\n");
		Files.writeString(run.resolve("bundle/fragment.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<fragment>\n"
				+ "<extension point=\"org.eclipse.ui.startup\"><startup class=\"fr.dorrinia.ana.gen.studio.StudioProbe\"/></extension>\n</fragment>\n");
		exitCode = start(run.resolve("output.txt"), "");
		output = Files.readString(run.resolve("output.txt"));
		// started again on the storage the first start saved
		start(run.resolve("restarted.txt"), "-Dstudio.probe.restart=true");
		restarted = Files.readString(run.resolve("restarted.txt"));
	}

	static int start(Path log, String options) throws Exception {
		ProcessBuilder pb = new ProcessBuilder("./run-rcp.sh", "fr.prineno.rcr.tallatec.studio", "target/studio-probe/work", "samples/studio");
		pb.environment().put("EXTRA_BUNDLES", "target/studio-probe/bundle");
		pb.environment().put("JAVA_OPTS", options);
		pb.redirectErrorStream(true);
		pb.redirectOutput(log.toFile());
		Process p = pb.start();
		if (!p.waitFor(240, TimeUnit.SECONDS)) {
			p.destroyForcibly().waitFor();
		}
		return p.exitValue();
	}

	static void job(String name) {
		assertTrue(output.contains("PROBE ok: " + name + "\n"), output);
	}

	@Test void startsInTheWelcomePerspective() { job("welcome"); }
	@Test void opensTheSevenPerspectives() { job("perspectives"); }
	@Test void opensAStoredDescription() { job("open description"); }
	@Test void editorTreeDrivesThePropertySheet() { job("editor tree and property sheet"); }
	@Test void infoViewShowsTheTimelineMessages() { job("info view"); }
	@Test void timelineAddsASegment() { job("timeline add segment"); }
	@Test void timelineMovesASegmentStart() { job("timeline move segment start"); }
	@Test void timelineResizesASegment() { job("timeline resize segment"); }
	@Test void undoAndRedoRunTheCommandStack() { job("undo redo"); }
	@Test void timelineDeletesASegment() { job("timeline delete segment"); }
	@Test void segmentPropertiesDialog() { job("segment properties"); }
	@Test void entityAnnotationsDialog() { job("entity annotations"); }
	@Test void timelineAddsACollection() { job("collections"); }
	@Test void strataSnapToShots() { job("snap"); }
	@Test void timelineZooms() { job("zoom"); }
	@Test void playerLoadsTheMedium() { job("player medium"); }
	@Test void playerPlays() { job("player play"); }
	@Test void timelineCursorFollowsThePlayer() { job("timeline follows player"); }
	@Test void playerPauses() { job("player pause"); }
	@Test void playerSliderSeeks() { job("player slider"); }
	@Test void playerStops() { job("player stop"); }
	@Test void segmentGotoMovesThePlayer() { job("segment moves player"); }
	@Test void segmentPlayStopsAtItsEnd() { job("segment play"); }
	@Test void savesTheDescription() { job("save description"); }
	@Test void createsAVideoDescription() { job("new video description"); }
	@Test void createsAnImageDescription() { job("new image description"); }
	@Test void imageIndexerDrawsARegion() { job("image indexer draw"); }
	@Test void imageIndexerMovesARegion() { job("image indexer move"); }
	@Test void imageIndexerResizesARegion() { job("image indexer resize"); }
	@Test void videoPerspectiveShowsTheTallaTecViewWithItsToolbar() { job("tallatec view"); }
	@Test void selectedSegmentOpensItsAnnotationMadeFromThePattern() { job("tallatec segment annotation"); }
	@Test void annotationTakesADroppedTypeAndALinkedRelation() { job("tallatec edit"); }
	@Test void tallatecToolbarRunsTheEditorActions() { job("tallatec toolbar"); }
	@Test void saveDescriptionSavesTheAnnotations() { job("tallatec saved"); }

	@Test
	void savedAnnotationIsThereAfterARestart() {
		assertTrue(restarted.contains("PROBE ok: tallatec annotation after restart\n"), restarted);
	}

	@Test
	void quitsThroughTheStudioMenu() {
		assertTrue(output.contains("PROBE: "), output);
		assertEquals(0, exitCode, output);
	}
}
