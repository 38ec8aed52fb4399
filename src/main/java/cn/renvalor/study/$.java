/*
 * Empty subclass that exposes every TeeStudy static helper under the shorter name $.
 */
package cn.renvalor.study;

public class $ extends TeeStudy {
}
