package de.sollario.robot.interfaces;

import de.sollario.robot.client.objects.Failover;

public interface ITrafficWarningListener {
	
	/**
	 * Passes the item, its list position and the new warning settings.
	 */
	public void OnUpdate(ITrafficWarningObject update, int position, boolean trafficWarnings, int trafficDaily, int trafficMonthly, int trafficHourly);
	public void OnFailoverClick(Failover failover);
}
