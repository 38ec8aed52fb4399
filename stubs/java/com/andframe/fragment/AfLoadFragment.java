/* Stand-in for the AndFrame framework AfLoadFragment: a status fragment whose model may be set before the first load. */
package com.andframe.fragment;

public class AfLoadFragment<T> extends AfStatusFragment<T> {
}
