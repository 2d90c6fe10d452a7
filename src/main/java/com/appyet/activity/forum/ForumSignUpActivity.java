package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The forum's sign-up screen: its content is outside this project, the manifest gives its title.
 */
public class ForumSignUpActivity extends AppCompatActivity {
}
