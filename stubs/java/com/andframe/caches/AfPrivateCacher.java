/* Stand-in for the AndFrame framework AfPrivateCacher: a named cache of the application, kept across restarts. */
package com.andframe.caches;

public class AfPrivateCacher extends AfJsonCache {

    public static final String DEFAULT = "AfPrivateCacher";

    public AfPrivateCacher() {
        this(DEFAULT);
    }

    public AfPrivateCacher(String name) {
        super(null, name == null || name.length() == 0 ? DEFAULT : name);
    }
}
