/*
 * Three swipe actions, named as they stand: Rename, Reset and WoL.
 */
package de.sollario.robot.enums;

public enum ServerSwipeAction {
    Rename,
    Reset,
    WoL
}
