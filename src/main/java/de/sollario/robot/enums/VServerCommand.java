/*
 * Shared command strings, start and stop, kept as plain constants.
 */
package de.sollario.robot.enums;

public class VServerCommand {
    public static final String START = "start";
    public static final String STOP = "stop";
}
