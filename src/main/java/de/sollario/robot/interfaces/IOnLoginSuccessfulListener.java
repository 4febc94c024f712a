/*
 * Single no-argument callback signalling that a login has succeeded.
 */
package de.sollario.robot.interfaces;

public interface IOnLoginSuccessfulListener {
	
	void onLoginSuccessful();
}
