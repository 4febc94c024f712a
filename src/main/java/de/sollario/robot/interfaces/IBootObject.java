/*
 * Read-only contract for a server boot setup: server identity, password, option lists and one of
 * five boot types.
 */
package de.sollario.robot.interfaces;

import java.util.List;

public interface IBootObject {
	enum BootType {
		LINUX,VNC,WINDOWS,PLESK,CPANEL  
	}
	
	boolean isActive();
	int getServerNumber();
	String getServerIp();
	String getPassword();
	List<Integer> getArch();
	List<String> getDist();
	List<String> getLang();
	BootType getType(); 
}
