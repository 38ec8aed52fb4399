// Stand-in for EasingInterpolator's Ease (com.daasuu:EasingInterpolator, not served), which the
// served shinebutton 0.1.7 uses: only the curve it names.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}
