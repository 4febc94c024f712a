/*
 * Base for a login request that holds the username and password as entered. LoginUser reads both,
 * then reports back through the finished and cancel methods that subclasses provide.
 */
package de.sollario.robot.classes;

import de.sollario.robot.interfaces.ILoginAttempt;

public abstract class LoginAttempt implements ILoginAttempt {
    private final String _username;
    private final String _password;

    public LoginAttempt(String username, String password) {
        _username = username;
        _password = password;
    }

    public String getUsername() {
        return _username;
    }

    public String getPassword() {
        return _password;
    }
}
