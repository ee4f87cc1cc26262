package fr.dorrinia.player;

import java.awt.Canvas;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Implemente le player.
 */

public class SimplePlayer extends Canvas
{
	static {
		System.loadLibrary("SimplePlayer");
	}
	int state = -1 ; // player states:
					 // -1 : uninitialized
				     //  0 : stopped
				     //  1 : paused
				     //  2 : playing
	public SimplePlayer ()
    {
        graphManager = 0;
        playerTimer = new PlayerTimer();
    }
	
	
	/**
	 * Redefinition de la methode finalize pour detruire les données
	 * avant que le garbage collector ne supprime une instance de
	 * cet objet.
	 */
	protected void finalize()
	{
		System.out.println("--> I'm in finalize()");
        if(graphManager != 0)
			freeRessources();
	}

	//methodes natives
	private native void setMediaURLNative (String fileName, int x, int y, int w, int h);
    private native void playNative ();
	private native void playFromToNative (long start, long end);
    private native void pauseNative ();
    private native void stopNative ();
    private native void setMediaPositionNative (long msPos);
    private native long getMediaPositionNative ();
    private native long getMediaDurationNative ();
    private native void freeRessources ();
    private native void redraw ();

    /**
     * Every public call checks that this is nonzero. No Java line here sets it other than to 0, so
     * only the native side can enable the player.
     */
    private int graphManager;

    public void setMediaURL (String fileName, int x, int y, int w, int h){
		playerTimer.stop();
		setMediaURLNative(fileName, x, y, w, h);
        state = 0;
	}
	
    public void play (){
        if (graphManager != 0){
			// Decides what mediaEnd reports: play clears it so end of media fires event 4, and
			// playFromTo sets it.
			playingSegment = false;
            playNative();
            _firePlayerEvent(1); // play
            // Demarre le Timer
            playerTimer.start();
            state = 2;
        }
	}
	
	/** *
	 * Joue le segment compris entre start et end
	 * @param start
	 * @param end
	 */
	public void playFromTo (long start, long end){
        if (graphManager != 0){
			playingSegment = true;
            playFromToNative(start, end);
            _firePlayerEvent(1); // play
			// Demarre le Timer
			playerTimer.start();
            state = 2;
        }
	}


	public void pause()
    {
        if (graphManager != 0){
			playerTimer.stop(); 	//arret du Timer
			pauseNative();
			_firePlayerEvent(2); // pause
            state = 1;
        }
	}

	public void stop()
    {
        if (graphManager != 0){
			playerTimer.stop(); 	//arret du Timer
            stopNative();
			_firePlayerEvent(3); // stop
            state = 0;
        }
	}

	public void setMediaPosition(long msPos)
    {
        if (graphManager != 0){
			playerTimer.stop(); 	//arret du Timer
            setMediaPositionNative(msPos);
            // Seeking leaves the player paused with the timer stopped and fires no event.
            state = 1;
        }
	}

	// retourne la position actuelle du player
	public long getMediaPosition()
    {
        if (graphManager != 0)
			return getMediaPositionNative();
        else
		return 0;
	}

	// Retourne la durée du média
	public long getMediaDuration ()
    {
        if (graphManager != 0)
			return getMediaDurationNative();
        else
		return 0;
	}

	public void update(Graphics g)
    {
        if (graphManager != 0){
            paint(g);
        }
    }

    public void paint(Graphics g)
    {
        if (graphManager != 0){
            redraw ();
        }
    }
	
	private boolean playingSegment = false;
	
	/**
	 * At end of media a full play fires event 4, while a segment play pushes its final position to
	 * PlayerProvider instead. Either way the timer stops and state becomes 0.
	 */
	private void mediaEnd(){
		
		if(!playingSegment){
			playerTimer.stop(); // Arrete le Timer
			_firePlayerEvent(4); // fin du media
		}else{
			playerTimer.stop(); //arret du Timer
			PlayerProvider.instance.playerPositionUpdated(getMediaPosition());
		}
        state = 0;//stop
	}
	
	private long timerPeriod= 100;
	PlayerTimer playerTimer = null;

	// Interface Timer du Player
	class PlayerTimer
	{
		private boolean stopped = true;
		private Timer timer = null;
		private GetPlayerPositionTask task = null;
		int nb = 0;
		String timerName = null;
		/**
		 * -1 means no segment end. start(long) sets it, and the task pauses once when the position
		 * reaches it, then resets it to -1.
		 */
		long stopAt = -1;

		public void start()
		{
			// Stops any running timer first so at most one polling thread exists. A new Timer is
			// built each time because a cancelled Timer cannot be scheduled again.
			stop();
			stopped = false;
			timerName = new String("Timer["+(nb++)+"]");
			timer = new Timer(timerName);
			task = new GetPlayerPositionTask();
			// First position tick after 250 ms, then one every timerPeriod (100 ms).
			timer.schedule(task, 250, timerPeriod);
		}
		public void start(long stopAt)
		{
			this.stopAt = stopAt;
			start();
		}
		public void stop()
		{
			if (!stopped && timer != null)
			{
				stopped = true;
				task.cancel();
				timer.cancel();
			}
		}

		class GetPlayerPositionTask extends TimerTask
		{
			public void run()
			{
				//envoi la position du player
				long pos = getMediaPosition();

				// An exception escaping a TimerTask ends the Timer thread, so listener failures
				// are caught to keep polling alive.
				try{
					PlayerProvider.instance.playerPositionUpdated(pos);
				}catch(Exception ex){
					ex.printStackTrace();
				}

				//si stopAt != -1 c'est que nous lisons un segment
				if (stopAt != -1 && pos >= stopAt){
					stopAt = -1;
					// Runs on the timer thread: pause() cancels this same timer from inside its
					// task, which Timer allows.
					SimplePlayer.this.pause();
				}
			}
		}
	}

	/** Les listeners du player
	*/
	private List _listeners = new ArrayList();

	/**
	 * Rajoute un listener sur le player
	 */
	public synchronized void addPlayerListener( PlayerListener l )
	{
		_listeners.add( l );
	}

	/**
	 * Supprime un listener sur le player
	 */
	public synchronized void removePlayerListener(PlayerListener l)
	{
		_listeners.remove( l );
	}

	/**
	 * Envoie un "PlayerEvent" à tous les listeners avec le state du player en paramètre
	 */
	private synchronized void _firePlayerEvent(int state)
	{
		// Codes: 1 play, 2 pause, 3 stop, 4 end of media. Listeners run under this object's lock,
		// so add and remove wait until delivery ends.
		PlayerEvent ev = new PlayerEvent(this, state);
		Iterator listeners = _listeners.iterator();

		while( listeners.hasNext() )
			( (PlayerListener) listeners.next() ).stateChanged(ev);
	}
	
}
