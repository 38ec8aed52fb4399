/*
 * Declares a class with no fields or methods.
 */
package cn.renvalor.study.util;

public class ImagesPicker {
}
