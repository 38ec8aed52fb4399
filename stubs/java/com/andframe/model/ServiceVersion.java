// Stands in for the AndFrame framework (com.andframe): the newest version the server offers.
package com.andframe.model;

public class ServiceVersion {
    public String downloadUrl;
    public String serviceVersion;
    public String updateDscribe;
}
