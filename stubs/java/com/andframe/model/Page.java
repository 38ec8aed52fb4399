/* Stand-in for the AndFrame framework Page: a Paging of pageSize items starting at pageStart. */
package com.andframe.model;

import com.andframe.api.Paging;

public class Page implements Paging {

    public int pageSize;
    public int pageStart;

    public Page(int pageSize, int pageStart) {
        this.pageSize = pageSize;
        this.pageStart = pageStart;
    }

    @Override
    public int pageSize() {
        return pageSize;
    }

    @Override
    public int pageStart() {
        return pageStart;
    }

    @Override
    public int pageIndex() {
        return pageSize <= 0 ? 0 : pageStart / pageSize;
    }
}
