/* Stand-in for the AndFrame framework interface Paging, written from its callers. */
package com.andframe.api;

public interface Paging {
    int pageSize();

    int pageStart();

    int pageIndex();
}
