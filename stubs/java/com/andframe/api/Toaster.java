/* Stand-in for the AndFrame framework interface Toaster, written from its callers. */
package com.andframe.api;

public interface Toaster {
    void toast(CharSequence text);

    void error(CharSequence text, Throwable e);

    void makeToastShort(CharSequence text);

    void makeToastShort(CharSequence text, Throwable e);
}
