// Stands in for the AndFrame framework (com.andframe): the app update checker.
package com.andframe.api.service;

public interface UpdateService {
    void checkUpdate();
    /** feedback: user-initiated, so "already up to date" and errors are toasted too. */
    void checkUpdate(boolean feedback);
}
