package de.sollario.robot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

public class LoginScreenTest extends AppTestCase {

    @Test
    public void startShowsLoginFormWithoutActionBar() {
        startApp();
        assertTrue(view(R.id.username) instanceof EditText);
        assertTrue(view(R.id.password) instanceof EditText);
        assertTrue(view(R.id.checkBoxRemember) instanceof CheckBox);
        assertTrue(view(R.id.sign_in_button) instanceof Button);
        assertTrue(view(R.id.sign_in_button).isShown());
        assertFalse(activity.getSupportActionBar().isShowing());
    }
}
