/*
 * Checks the credentials of a LoginAttempt on a background thread, then hands the outcome back to
 * that attempt on the main thread. A cancelled task calls cancel on the attempt instead of
 * finished.
 */
package de.sollario.robot.classes;

import android.os.AsyncTask;

import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.RobotClientException;
import de.sollario.robot.client.RobotClientLogin;

public class LoginUser extends AsyncTask<Void, Void, RobotClientLogin> {
    private final LoginAttempt _loginAttempt;

    public LoginUser(LoginAttempt loginAttempt) {
        _loginAttempt = loginAttempt;
    }

    @Override
    protected RobotClientLogin doInBackground(Void... voids) {
        try {
            // A check that completes is wrapped with a null exception. Its boolean is passed
            // through as it is.
            return new RobotClientLogin(RobotClient.isUserValid(_loginAttempt.getUsername(), _loginAttempt.getPassword()), null);
        } catch (RobotClientException exception) {
            // A client failure becomes a failed login that carries the exception, so the attempt
            // can tell an error apart from a rejection.
            return new RobotClientLogin(false, exception);
        }
    }

    @Override
    protected void onPostExecute(RobotClientLogin result) {
        // Runs on the main thread, so finished may update the UI.
        _loginAttempt.finished(result);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this in place of onPostExecute after cancellation, so finished is not
        // called then.
        _loginAttempt.cancel();
    }
}
