/*
 * Pager contract: reports whether an input bar is needed and shows it on request.
 */
package cn.renvalor.study.api;

public interface ResourceDetailPager {
    boolean needInputBar();

    void showInputBar();
}
