/* Stand-in for the AndFrame framework ServiceVersion: the update info a server reports. */
package com.andframe.model;

public class ServiceVersion {
    public String downloadUrl;
    public String serviceVersion;
    public String updateDscribe;

    public ServiceVersion() {
    }
}
