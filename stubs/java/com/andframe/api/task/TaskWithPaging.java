/* Stand-in for the AndFrame framework interface TaskWithPaging, written from its callers. */
package com.andframe.api.task;

import com.andframe.api.Paging;

public interface TaskWithPaging extends Task {
    Paging paging();
}
