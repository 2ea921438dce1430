/*
 * A plain Gson target; fields missing from the JSON keep Java defaults, so status and adsEnabled
 * read 0 and notice stays null, which callers must allow for.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.model;

/**
 * Server status message, read with Gson from JSON such as
 * {"status":1,"adsEnabled":1,"notice":{"type":1,"version":12,"message":"..."}}.
 * status: 1 or 2 = service running, 3 = service blocked. adsEnabled: 1 = on.
 */
public class SplashData {

    public int status;
    public int adsEnabled;
    public Notice notice;

    /**
     * A message for users: type 1 = update available, 2 = promotion. It is shown only when version
     * is above the installed version code.
     */
    public static class Notice {
        public int type;
        public int version;
        public String message;
    }
}
