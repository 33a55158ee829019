package com.brirevan.system.account;

/**
 * Stand-in for the maker's watch-account platform library: the switch state of one function, as
 * returned by {@code WatchAccountBase.queryFunSwitchByPackageName} (status 1 = on, 0 = off).
 */
public class FunSwitch {
    private final int switchStatus;

    public FunSwitch(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }
}
