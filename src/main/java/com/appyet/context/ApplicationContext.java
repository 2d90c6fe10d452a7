/*
 * Builds the shared managers once at app start, all on one preferences store, and sets up Fresco
 * before any screen loads images.
 */
package com.appyet.context;

import android.app.Application;
import android.content.SharedPreferences;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import app.core.data.forum.ForumManager;

/**
 * The app: every screen reaches the forum, the theme and the saved credentials through it.
 */
public class ApplicationContext extends Application {
	/**
	 * Set in onCreate, before any activity is created, so screens read them without checks.
	 */
	public ForumManager forumManager;
	public ThemeManager themeManager;
	public Preferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		// One store holds the settings (forum_url, module_id, dark_theme) and the saved credentials.
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		// ForumManager reads forum_url on each request, so a changed setting takes effect at the
		// next call.
		forumManager = new ForumManager(settings);
		themeManager = new ThemeManager(this, settings);
		// Preferences writes the saved credentials into this same store.
		preferences = new Preferences(settings);
		// Fresco without its native code, so that images decode on every machine.
		ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
		config.experiment().setNativeCodeDisabled(true);
		Fresco.initialize(this, config.build());
	}
}
