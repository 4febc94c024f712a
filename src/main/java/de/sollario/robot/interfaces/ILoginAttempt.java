package de.sollario.robot.interfaces;

import de.sollario.robot.client.RobotClientLogin;

/**
 * Reports a login attempt ending, either by cancel() or by finished() with its client.
 */
public interface ILoginAttempt {

	void cancel();
	void finished(RobotClientLogin client);
}
