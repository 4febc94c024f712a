/*
 * Read-only source of an IP with its traffic-warning flag and hourly, daily and monthly traffic
 * values.
 */
package de.sollario.robot.interfaces;

public interface ITrafficWarningObject {

	String getIp();
	boolean isTrafficWarnings();
	int getTrafficDaily();
	int getTrafficMonthly();
	int getTrafficHourly();
}
