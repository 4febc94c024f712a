/*
 * Server kinds; FailoverFragment keeps only RootServer entries as failover targets.
 */
package de.sollario.robot.enums;

public enum ServerType {
    RootServer,
    vServer,
    StorageBox
}
