/* Stand-in for the AndFrame framework AfTabFragment: a fragment shown as a ViewPager tab (show-overs come from AfFragment). */
package com.andframe.fragment;

public class AfTabFragment extends AfFragment {
}
