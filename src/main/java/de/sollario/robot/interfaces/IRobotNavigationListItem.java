/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package de.sollario.robot.interfaces;

public interface IRobotNavigationListItem {

	
}
