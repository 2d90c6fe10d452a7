package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The forum's search screen: its content is outside this project, the manifest gives its title.
 */
public class ForumSearchActivity extends AppCompatActivity {
}
