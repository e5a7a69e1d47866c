// Stand-in for the Brightcove player SDK, which is not served: the player's analytics settings (the account only; nothing is sent).
package com.brightcove.player.analytics;

public class Analytics {
    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
