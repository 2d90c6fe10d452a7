package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The forum's people screen: its content is outside this project, the manifest gives its title.
 */
public class ForumPeopleActivity extends AppCompatActivity {
}
