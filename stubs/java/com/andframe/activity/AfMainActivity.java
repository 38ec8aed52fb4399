/* Stand-in for the AndFrame framework AfMainActivity: the base of the app's main page. */
package com.andframe.activity;

public class AfMainActivity extends AfActivity {
}
