/*
 * Contract for a component that can hide and show its navigation drawer.
 */
package de.sollario.robot.interfaces;

public interface INavigationDrawer {

    void hideNavigationDrawer();
    void showNavigationDrawer();
}
