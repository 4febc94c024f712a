/*
 * Bundle keys. FailoverFragment stores and reads its Failover under FAILOVER, both in fragment
 * arguments and in saved instance state.
 */
package de.sollario.robot.enums;

public class Parcel {

    public static final String ACTION_BAR_PADDING = "actionBarPadding";

    public static final String FAILOVER = "failover";
    public static final String SERVER_DETAILED = "serverDetailed";
    public static final String SNAPSHOTS = "snapshots";
    public static final String RDNS = "rdns";
    public static final String FIREWALL = "firewall";

    public static final String STORAGEBOX_DETAILED = "storageboxDetailed";
}
