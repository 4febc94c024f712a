/*
 * Groups navigation items under a title and description. All three are fixed at construction, and
 * the item list is kept as the reference that was passed in.
 */
package de.sollario.robot.classes;

import java.util.List;

public class RobotNavigationHeader {
    private final String _title;
    private final String _description;
    private final List<RobotNavigationItem> _robotNavigationItems;

    public RobotNavigationHeader(String title, String description, List<RobotNavigationItem> robotNavigationItems) {
        _title = title;
        _description = description;
        _robotNavigationItems = robotNavigationItems;
    }

    public String getDescription() {
        return _description;
    }

    public String getTitle() {
        return _title;
    }

    public List<RobotNavigationItem> getRobotNavigationItems() {
        return _robotNavigationItems;
    }
}
