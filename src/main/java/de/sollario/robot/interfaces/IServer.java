/*
 * Read-only contract for a server: numeric id, name, product and ServerType.
 */
package de.sollario.robot.interfaces;

import de.sollario.robot.enums.ServerType;

public interface IServer 
{
	abstract int getId();
	abstract String getName();
	abstract String getProduct();
	abstract ServerType getType();
}
