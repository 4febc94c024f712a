package de.sollario.robot.client;

/**
 * Pairs a success flag with an exception. The constructor does not check that the two agree.
 */
public class RobotClientLogin {
	private boolean _loginSuccessful;
	private RobotClientException _robotClientException;

	public RobotClientLogin(boolean loginSuccessful, RobotClientException robotClientException) {
		_loginSuccessful = loginSuccessful;
		_robotClientException = robotClientException;
	}

	public boolean isLoginSuccessful() {
		return _loginSuccessful;
	}

	public RobotClientException getRobotClientException() {
		return _robotClientException;
	}
}
