/*
 * Callback that receives a Firewall object through its single run method.
 */
package de.sollario.robot.interfaces;

import de.sollario.robot.client.objects.Firewall;

public interface IFirewallSuccess {
	
	void run(Firewall firewall);
}
