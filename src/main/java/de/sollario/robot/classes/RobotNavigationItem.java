/*
 * A navigation entry with a title and description, plus the action to run when it is chosen.
 * executeCallback invokes that action directly, so the callback given to the constructor must not
 * be null.
 */
package de.sollario.robot.classes;

import de.sollario.robot.interfaces.IRobotNavigationCallback;

public class RobotNavigationItem {
    private final String _title;
    private final String _description;
    private final IRobotNavigationCallback _iRobotNavigationCallback;

    public RobotNavigationItem(String title, String description, IRobotNavigationCallback iRobotNavigationCallback) {
        _title = title;
        _description = description;
        _iRobotNavigationCallback = iRobotNavigationCallback;
    }

    public String getDescription() {
        return _description;
    }

    public String getTitle() {
        return _title;
    }

    public void executeCallback() {
        this._iRobotNavigationCallback.callback();
    }
}
