// Stands in for the AndFrame framework (com.andframe): adapter with an item appear animation.
package com.andframe.api.adapter;

public interface AnimatedAdapter<T> {
    void setEnableAnimated(boolean enable);
}
