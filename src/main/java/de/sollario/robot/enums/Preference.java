/*
 * String constants grouped so every caller uses the same spelling for these names and keys.
 */
package de.sollario.robot.enums;

public class Preference {

    public static final String GENERAL = "RobotMobile";
    public static final String FEEDBACK = "Feedback";

    public static final String TIMESTAMP = "timestamp";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
}
