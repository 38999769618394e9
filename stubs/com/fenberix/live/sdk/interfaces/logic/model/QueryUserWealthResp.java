/*
 * Stand-in for the live-video SDK's answer to a wealth query (the SDK is not part of this project):
 * the result code and the user's medal.
 */
package com.fenberix.live.sdk.interfaces.logic.model;

public class QueryUserWealthResp {
    private final Integer result;
    private final Medal medal;

    public QueryUserWealthResp(Integer result, Medal medal) {
        this.result = result;
        this.medal = medal;
    }

    public Integer getResult() {
        return result;
    }

    public Medal getMedal() {
        return medal;
    }

    public static class Medal {
        private final String medalIconUrl;

        public Medal(String medalIconUrl) {
            this.medalIconUrl = medalIconUrl;
        }

        public String getMedalIconUrl() {
            return medalIconUrl;
        }
    }
}
