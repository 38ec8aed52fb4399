// Stand-in for codbking PickTime's DateType: which fields the date picker shows.
package com.codbking.widget.bean;

public enum DateType {
    TYPE_YMD,
    TYPE_HM,
    TYPE_YMDHM
}
