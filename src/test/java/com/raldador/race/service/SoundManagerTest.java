/*
 * Tests SoundManager after a full RaceActivity start, covering effects, the engine loop and
 * background music. playSound returns a stream id of 0 or more when it plays and -1 when it
 * refuses. The tests change one condition at a time (effect loaded, effects paused, activity in
 * front, music switch) to show that each one alone blocks playback. The music switch is stored in
 * UserData, so it survives a second start and is switched back on at the end.
 */
package com.raldador.race.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldador.race.app.RaceActivity;
import com.raldador.race.data.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

	private static final String BUTTON = "sound/button.ogg";

	private static ActivityController<RaceActivity> start() {
		ActivityController<RaceActivity> controller = Robolectric.buildActivity(RaceActivity.class)
				.setup();
		// Drains the looper, so work posted during setup has run before the test inspects the
		// manager.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void effectsPlayOnlyWhenAddedUnpausedInFrontAndEnabled() {
		ActivityController<RaceActivity> controller = start();
		SoundManager sound = SoundManager.instance();
		assertTrue(sound.sound.containsKey(BUTTON)); // loaded by the loading state
		SoundManager.click();
		assertTrue(sound.playedSound.containsKey(BUTTON));
		assertTrue(sound.playSound(BUTTON) >= 0);
		// A path that was never loaded is refused.
		assertEquals(-1, sound.playSound("sound/none.ogg"));

		sound.pauseSound();
		// While effects are paused, the overload with a volume refuses as well.
		assertEquals(-1, sound.playSound(BUTTON, 0.5f));
		sound.resumeSound();
		assertTrue(sound.playSound(BUTTON, true) >= 0);
		// Stopping the effect removes its name from playedSound, which the click had filled.
		sound.stopSound(BUTTON);
		assertFalse(sound.playedSound.containsKey(BUTTON));

		// Pausing the activity blocks effects on its own, with the sound switch left on.
		controller.pause();
		assertEquals(-1, sound.playSound(BUTTON));
		controller.resume();
		assertTrue(sound.playSound(BUTTON) >= 0);

		sound.setMusicEnable(false);
		assertEquals(-1, sound.playSound(BUTTON));
		sound.setMusicEnable(true);
		assertTrue(sound.playSound(BUTTON) >= 0);
	}

	@Test
	public void theMusicSwitchIsSavedAndSilencesTheEngine() {
		start();
		SoundManager sound = SoundManager.instance();
		sound.player = null; // no background music started
		sound.playEngine(1f, 0.1f);
		assertTrue(sound.stream_id >= 0);
		// 0.54 = 0.5 + 0.4 * 0.1, so the rate began at 0.5 and moved up by 0.04 in this 0.1 s
		// step.
		assertEquals(0.54f, sound.speed_record, 0.001f); // 0.4 per second toward the target

		sound.setMusicEnable(false);
		// Turning music off also stops the engine stream and keeps playEngine from restarting it.
		assertEquals(-1, sound.stream_id);
		sound.playEngine(1f, 0.1f);
		assertEquals(-1, sound.stream_id);

		// The second start reads the saved switch from UserData, so effects stay silent.
		start(); // the saved switch holds on the next start
		assertFalse(UserData.instance().isMusicEnable());
		assertEquals(-1, SoundManager.instance().playSound(BUTTON));
		// Switching music back on leaves the saved value on again.
		SoundManager.instance().setMusicEnable(true);
	}

	@Test
	public void theEngineStopsAtLowRateAndInTheBackground() {
		ActivityController<RaceActivity> controller = start();
		SoundManager sound = SoundManager.instance();
		sound.speed_record = 0.5f;
		sound.playEngine(0.2f, 2f); // the gap is within dt/5: the rate snaps to 0.2
		// At a rate of 0.2 the engine stream is stopped.
		assertEquals(-1, sound.stream_id);
		sound.playEngine(1f, 0.5f); // restarts, and the rate climbs to 0.4
		// 0.2 + 0.4 * 0.5 = 0.4, which is high enough for a stream again.
		assertTrue(sound.stream_id >= 0);

		// Pausing the activity stops the engine stream, and playEngine keeps it stopped until
		// resume.
		controller.pause();
		assertEquals(-1, sound.stream_id);
		sound.playEngine(1f, 0.1f);
		assertEquals(-1, sound.stream_id);
		controller.resume();
	}

	@Test
	public void backgroundMusicFollowsTheSwitchAndTheActivity() {
		// Robolectric's MediaPlayer needs media info for each source; this gives every source a
		// 1000 ms duration and no preparation delay, so playback can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<RaceActivity> controller = start();
		SoundManager sound = SoundManager.instance();
		sound.playBackgroundMusic("sound/game_motor.ogg");
		assertTrue(sound.player.isPlaying());
		assertTrue(sound.player.isLooping());

		controller.pause();
		// Pausing the activity pauses the music, and resuming plays it again.
		assertFalse(sound.player.isPlaying());
		controller.resume();
		assertTrue(sound.player.isPlaying());

		sound.setMusicEnable(false);
		// Turning music off drops the player completely instead of pausing it.
		assertEquals(null, sound.player);
		sound.playBackgroundMusic("sound/button.ogg"); // only remembered while music is off
		assertEquals(null, sound.player);
		sound.setMusicEnable(true);
		// Switching music back on starts the last requested track, not the one that was playing
		// before.
		assertTrue(sound.player.isPlaying());
		assertEquals("sound/button.ogg", sound.current_music);
	}
}
