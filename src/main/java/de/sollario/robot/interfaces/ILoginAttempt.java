package de.sollario.robot.interfaces;

import de.sollario.robot.client.RobotClientLogin;

/**
 * Reports a login attempt ending, either by cancel() or by finished() with its result.
 */
public interface ILoginAttempt {

	void cancel();
	void finished(RobotClientLogin result);
}
