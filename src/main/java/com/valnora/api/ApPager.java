package com.valnora.api;

import com.andframe.api.pager.Pager;

/**
 * A pager of the com.valnora layer: each action runs once its runtime permissions are granted,
 * and is dropped if they are refused.
 */
public interface ApPager extends Pager {
    void doLocationWithPermissionCheck(Runnable runnable);

    void doStorageWithPermissionCheck(Runnable runnable);

    void doCameraWithPermissionCheck(Runnable runnable);
}
