/*
 * Generic no-argument callback declared as a single callback() method.
 */
package de.sollario.robot.interfaces;

public interface IRobotNavigationCallback {

	void callback();
}
