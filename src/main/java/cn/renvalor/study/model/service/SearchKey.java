/*
 * Holds two lists of search keywords, hot and last.
 */
package cn.renvalor.study.model.service;

import java.util.List;

public class SearchKey {

    public List<String> HotSearchKeys;
    public List<String> LastSearchKeys;
}
