package fr.dorrinia.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The player class against its native library (the stand-in built into target/native), on the sample medium. */
class SimplePlayerTest {

	/** 10 frames of 500,000 microseconds: 5 s, in 100 ns units */
	static final long SAMPLE_DURATION = 50000000L;

	SimplePlayer player;
	/** the last position that the player pushed to its provider, which hands it on to the timeline */
	volatile long reported = -1;

	@BeforeEach
	void setMedium() {
		new PlayerProvider() {
			public void playerPositionUpdated(long position) {
				reported = position;
			}
		};
		player = new SimplePlayer();
		player.setMediaURL("samples/sample.avi", 0, 0, 375, 288);
	}

	@Test
	void durationIsReadFromTheMediumsHeader() {
		assertEquals(SAMPLE_DURATION, player.getMediaDuration());
		assertEquals(0, player.getMediaPosition());
	}

	@Test
	void positionAdvancesWhilePlayingAndNotWhilePaused() throws Exception {
		player.play();
		Thread.sleep(600);
		long played = player.getMediaPosition();
		assertTrue(played >= 5000000L && played < SAMPLE_DURATION, "played to " + played);
		player.pause();
		long paused = player.getMediaPosition();
		Thread.sleep(300);
		assertEquals(paused, player.getMediaPosition());
		assertEquals(1, player.state);
	}

	@Test
	void playFromToEndsAtItsBound() throws Exception {
		player.playFromTo(10000000L, 15000000L);
		Thread.sleep(900);
		assertEquals(15000000L, player.getMediaPosition());
		assertEquals(15000000L, reported);
		assertEquals(0, player.state);
	}
}
