package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The forum's conversation screen: its content is outside this project, the manifest gives its title.
 */
public class ForumConversationActivity extends AppCompatActivity {
}
