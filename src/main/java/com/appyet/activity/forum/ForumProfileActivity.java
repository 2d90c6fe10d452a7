package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The forum's profile screen: its content is outside this project, the manifest gives its title.
 */
public class ForumProfileActivity extends AppCompatActivity {
}
