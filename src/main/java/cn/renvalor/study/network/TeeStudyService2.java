/*
 * Declares no endpoints, yet Network still builds a proxy for it.
 */
package cn.renvalor.study.network;

public interface TeeStudyService2 {

}
