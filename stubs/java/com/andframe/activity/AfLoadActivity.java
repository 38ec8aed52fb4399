/* Stand-in for the AndFrame framework AfLoadActivity: a status activity whose model may be set before the first load. */
package com.andframe.activity;

public class AfLoadActivity<T> extends AfStatusActivity<T> {
}
