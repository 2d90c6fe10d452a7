package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The forum's settings screen: its content is outside this project, the manifest gives its title.
 */
public class ForumSettingsActivity extends AppCompatActivity {
}
