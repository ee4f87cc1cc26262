package fr.dorrinia.player;

/**
 * Receives state changes of the player.
 */
public interface PlayerListener {
	/**
	 * PlayerPalette handles PLAY, PAUSE, STOP and END and does nothing for any other state.
	 */
	public abstract void stateChanged(PlayerEvent event);
}
