/*
 * Builds a Swing test window around a SimplePlayer canvas, with the canvas at the top, a seek
 * slider in the middle and Play, Pause and Open buttons below. Open loads the chosen file and
 * rescales the slider to the media duration; moving the slider seeks to its value times 400000,
 * and the buttons call play and pause. A player listener prints the state codes the player fires.
 */
package fr.dorrinia.player;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class TestSimplePlayer extends JFrame
{

	private SimplePlayer aPlayer;

	public TestSimplePlayer()
	{
		initComponents();
		aPlayer = new SimplePlayer();
		aPlayer.setSize (800, 600);
		this.getContentPane().add(aPlayer, java.awt.BorderLayout.NORTH);

		// Codes follow what SimplePlayer fires: 1 play, 2 pause, 3 stop, 4 end of media.
		aPlayer.addPlayerListener(
				new PlayerListener(){
					public void stateChanged(PlayerEvent ev){
						if (ev.getState() == 4)
							System.out.println("fin du média");
						else if (ev.getState() == 1)
							System.out.println("play");
						else if (ev.getState() == 2)
							System.out.println("pause");
						else if (ev.getState() == 3)
							System.out.println("stop");
					}
				}
		);

		// While the native handle is still 0, getMediaDuration returns 0, which makes the slider
		// maximum 0.
		long mediaDuration = aPlayer.getMediaDuration();
		// One slider step is 400000 media units, so a duration of 4,000,000 gives a maximum of 10.
		jSlider1.setMaximum((int) (mediaDuration / 400000));
		jSlider1.setValue(0);
		pack();
	}

	private javax.swing.JButton jButton1;
	private javax.swing.JButton jButton2;
	private javax.swing.JButton jButton3;
	private javax.swing.JSlider jSlider1;

	private void initComponents()
	{
		jButton1 = new javax.swing.JButton();
		jButton2 = new javax.swing.JButton();
		jSlider1 = new javax.swing.JSlider();
		jButton3 = new javax.swing.JButton();
		JPanel aPanel = new JPanel();
		aPanel.setLayout(new FlowLayout());

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

		jButton1.setText("Play");
		jButton1.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER );
		jButton1.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM );
		jButton1.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButton1ActionPerformed(evt);
			}
		});

		aPanel.add(jButton1);

		jButton2.setText("Pause");
		jButton2.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER );
		jButton2.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM );
		jButton2.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButton2ActionPerformed(evt);
			}
		});

		aPanel.add(jButton2);

		jSlider1.addChangeListener(new javax.swing.event.ChangeListener()
		{
			public void stateChanged(javax.swing.event.ChangeEvent evt)
			{
				jSlider1StateChanged(evt);
			}
		});

		getContentPane().add(jSlider1, java.awt.BorderLayout.CENTER);

		jButton3.setText("Open...");
		jButton3.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER );
		jButton3.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM );
		jButton3.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButton3ActionPerformed(evt);
			}
		});

		aPanel.add(jButton3);
		getContentPane().add(aPanel, java.awt.BorderLayout.SOUTH);
		pack();
	}

	private void jButton3ActionPerformed(java.awt.event.ActionEvent evt)
	{
		JFileChooser fc = new JFileChooser("F:\\Media\\");
		int returnVal = fc.showOpenDialog(this);
		File selectedFile = null;

		// A cancelled dialog leaves the current media and the slider as they are.
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			selectedFile = fc.getSelectedFile();
			String aName = selectedFile.getAbsolutePath();
			// setMediaURL stops the position timer and marks the player stopped before the
			// duration is read.
			aPlayer.setMediaURL(aName, 0, 0, 375, 288);
			long mediaDuration = aPlayer.getMediaDuration();
			jSlider1.setMaximum((int) (mediaDuration / 400000));
			jSlider1.setValue(0);
		}
	}

	/**
	 * Runs on any change to the slider model, so the setMaximum and setValue calls after a load
	 * can also trigger a seek.
	 */
	private void jSlider1StateChanged(javax.swing.event.ChangeEvent evt)
	{
		// The long literal keeps the product from overflowing int: a value of 6000 gives
		// 2,400,000,000.
		aPlayer.setMediaPosition(jSlider1.getValue() * 400000L);
	}

	private void jButton2ActionPerformed(java.awt.event.ActionEvent evt)
	{
		aPlayer.pause();
	}

	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)
	{
		aPlayer.play();
	}
	public static void main(String args[])
	{
		// Creates the window on the event dispatch thread.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				new TestSimplePlayer().setVisible(true);
			}
		});
	}

}
