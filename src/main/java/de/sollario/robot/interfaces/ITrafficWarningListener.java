/*
 * Listener for traffic-warning rows: OnUpdate passes the object, its position, the warning flag
 * and hourly, daily and monthly values; OnFailoverClick passes a Failover.
 */
package de.sollario.robot.interfaces;

import de.sollario.robot.client.objects.Failover;

public interface ITrafficWarningListener {
	
	public void OnUpdate(ITrafficWarningObject trafficWarningObject, int position, boolean trafficWarnings, int trafficHourly, int trafficDaily, int trafficMonthly);
	public void OnFailoverClick(Failover failover);
}
