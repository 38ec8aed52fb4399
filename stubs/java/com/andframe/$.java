/* Stand-in for the AndFrame framework facade $: the short name of AndFrame. */
package com.andframe;

public class $ extends AndFrame {
}
