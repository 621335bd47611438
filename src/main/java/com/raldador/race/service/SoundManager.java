/*
 * Manages game audio through one shared instance: short effects are preloaded from assets into a
 * SoundPool, background music streams through a single MediaPlayer, and a looping engine sound
 * moves its playback rate toward a target speed. init must run before addSound, playSound or
 * playEngine, since it supplies the context and creates the pool. Playback paths check the music
 * setting in UserData and the background flag set by onPause and onResume.
 */
package com.raldador.race.service;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.raldador.race.data.UserData;
import com.raldador.tools.Debug;

import java.util.Hashtable;

/**
 * 音效管理系统
 */

public class SoundManager {

	public static void click(){
		instance().playSound("sound/button.ogg");
	}
	
	private static SoundManager instance = null;
	
	public static SoundManager instance(){
		if(null == instance){
			instance = new SoundManager();
		}
	
		return instance;
	}
	
	MediaPlayer player	= null;
	SoundPool sp		= null;
	
	/**
	 * sound maps an asset path to the id from SoundPool.load; playedSound maps it to the stream id
	 * of its latest play, which stopSound uses.
	 */
	Hashtable<String, Integer> sound		= new Hashtable<String, Integer>();
	Hashtable<String, Integer> playedSound	= new Hashtable<String, Integer>();
	
	Context context 			= null;
	String current_music 		= "";		//当前正在播放的Music
	boolean is_in_background 	= false;	//是否处于暂停状态
	int sound_id	= -1;		//引擎声音指针
	/**
	 * -1 means no engine stream is playing; playEngine starts one when it is negative, and
	 * stopEngine or a low rate resets it.
	 */
	int stream_id	= -1;		//引擎声音播放的ID
	float speed_record	= 0.5f;
	float delay_time	= 0.5f;
	
	private boolean pause_sound		= false;	//暂停音效播放
	
	
	/**
	 * 播放声音 针对高复用的声音播放
	 * @param sound_name 	资源文件名
	 * @param loop			是否循环
	 * @param volume		音量
	 * @return				声音Stream ID
	 */
	private int playSound(String sound_name, boolean loop, float volume){
		int stream_id = -1;
		
		// Names never passed to addSound give -1, as do plays blocked by pauseSound, the
		// background flag or disabled music.
		if(sound.containsKey(sound_name)){
			if(!pause_sound && !is_in_background && UserData.instance().isMusicEnable()){
				int sound_id = sound.get(sound_name);
				stream_id = sp.play(sound_id, volume, volume, 1, loop ? 
						-1 : 0, 1F);
				playedSound.put(sound_name, stream_id);
			}
		}
		
		return stream_id;
	}
	

	/**
	 * 将声音放置到内置声音池中高复用
	 * @param sound_name 资源文件名
	 */
	public void addSound(String sound_name){
		// Each asset is loaded once; on failure the error is logged and the name stays unmapped,
		// so later plays of it are skipped.
		if(!sound.containsKey(sound_name)){
			try {
				AssetFileDescriptor desc = context.getAssets().openFd(sound_name);
				int sound_id = sp.load(desc, 1);
				desc.close();
				sound.put(sound_name, sound_id);
				Debug.logd("RACE_SOUND", "load sound file " + sound_name);
			} catch (Exception e) {
				Debug.loge("RACE_SOUND", "an error occured while load sound " + sound_name);
			}
		}
	}
	
	public void init(Context context){		
		this.context 	= context;
		this.sp			= new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
	}
	
	/**
	 * 手机进入后台时暂停音乐
	 */
	public void onPause(){
		if(UserData.instance().isMusicEnable()){
			is_in_background = true;
			if(null != player){
				player.pause();
			}
			stopEngine();
		}
	}
	
	/**
	 * 手机从后台回复到游戏后调用
	 */
	public void onResume(){
		if(UserData.instance().isMusicEnable()){
			is_in_background = false;
			if(null != player){
				player.start();
			}
		}
	}

	
	/**
	 * 暂停音效播放
	 */
	public void pauseSound(){
		this.pause_sound = true;
	}
	
	/**
	 * 播放背景音乐
	 * @param music_file 背景音乐文件
	 */
	public void playBackgroundMusic(String music_file){
		// While in the background or muted the file is only remembered, so setMusicEnable(true)
		// can start it later.
		if(is_in_background || !UserData.instance().isMusicEnable()){
			this.current_music 	= music_file;
			return;
		}
		
		try {
			if(this.current_music.equals(music_file) && null != player){
				player.start();
				return;
			}
						
			if(null != player){
				player.release();
				player	= null;
			}
			
			this.current_music	= music_file;
			
			player	= new MediaPlayer();
			AssetFileDescriptor desc = context.getAssets().openFd(music_file);
			player.setDataSource(desc.getFileDescriptor(), desc.getStartOffset(), desc.getLength());
			desc.close();
			player.prepare();
			player.setLooping(true);
		} catch (Exception e) {
			// Any failure while opening or preparing leaves no player, so nothing starts and the
			// next call builds a fresh one.
			player	= null;
		}
		
		if(null != player){
			player.start();
		}
	}
	
	/**
	 * 播放引擎声音效果
	 * @param speed_record 目标速度
	 * @param dt	时间
	 */
	public synchronized void playEngine(float speed_record, float dt){
		this.sound_id = sound.get("sound/game_motor.ogg");
		
		if(!is_in_background && UserData.instance().isMusicEnable() && sound_id >= 0){
			if(stream_id < 0){
				stream_id = sp.play(sound_id, 1F, 1F, 100, -1, speed_record);
			}
			
			delay_time	-= dt;
			
			// The rate moves 0.4 per second toward the target. With current 0.5, target 1.0 and dt
			// 0.1, len is 2.5, which exceeds dt, so the rate becomes 0.54; once len is no more
			// than dt the rate jumps to the target.
			if(speed_record != this.speed_record){
				float offset	= 0.4f;
				float len		= Math.abs((this.speed_record - speed_record) * 5f);
				if(speed_record < this.speed_record){
					offset	= -0.4f;
				}
				
				if(len > dt){
					this.speed_record	+= dt * offset;
				}else{
					this.speed_record	= speed_record;
				}
				
				// At 0.3 or below the stream is stopped and stream_id reset, so the next call
				// starts a new looping stream at the target rate passed in.
				if(this.speed_record <= 0.3f){
					sp.stop(stream_id);
					stream_id = -1;
				}else{
					sp.setRate(stream_id, this.speed_record);
				}
			}
		}
	}
	
	/**
	 * 播放指定文件的声音
	 * @param sound_name 文件名称
	 * @return int 音效ID
	 */
	public synchronized int playSound(String sound_name){
		return playSound(sound_name, false, 1F);
	}
	
	/**
	 * 播放指定文件的声音
	 * @param sound_name 文件名
	 * @param volume	 音量
	 * @return 音效指针
	 */
	public synchronized int playSound(String sound_name, float volume){
		return playSound(sound_name, false, volume);
	}
	
	/**
	 * 播放指定文件的声音
	 * @param sound_name 文件名
	 * @param loop  是否循环
	 * @return 音效指针
	 */
	public synchronized int playSound(String sound_name, boolean loop){
		return playSound(sound_name, loop, 1F);
	}
	
	/**
	 * 恢复播放音效
	 */
	public void resumeSound(){
		this.pause_sound 	= false;
	}
	
	
	/**
	 * 控制是否播放音乐
	 * @param enable true 播放 false 不播放
	 */
	public void setMusicEnable(boolean enable){
		// Acts only on a real change: disabling stops and releases the music player and the engine
		// stream, while enabling replays the last requested music file.
		if(enable != UserData.instance().isMusicEnable()){
			UserData.instance().setMusicEnable(enable);
			
			if(enable){
				playBackgroundMusic(this.current_music);
			}else{
				try {
					if(null != player){
						player.stop();
						player.release();
						player	= null;
					}
					
					if(this.stream_id >= 0){
						sp.stop(this.stream_id);
						this.stream_id = -1;
					}
				}
				catch (Exception e) {
					
				}
			}			
		}
	}
	
	/**
	 * 停止引擎机
	 */
	public synchronized void stopEngine(){
		if(this.stream_id >= 0){
			sp.stop(this.stream_id);
			this.stream_id = -1;
		}
	}
	
	/**
	 * 停止已播放的音效
	 * @param sound_name 文件名
	 */
	public synchronized void stopSound(String sound_name){
		// Stops only the latest stream recorded for that name; earlier overlapping plays of the
		// same sound keep playing.
		if(playedSound.containsKey(sound_name)){
			int stream_id = playedSound.get(sound_name);
			sp.stop(stream_id);
			playedSound.remove(sound_name);
		}
	}
}
