package com.bravivel.mall;

/**
 * The version JSON the server serves: code is the newest version, clear forces a cache clear,
 * and debug picks url_debug over url.
 */
public class Version {
    public int code;
    public boolean clear;
    public boolean debug;
    public String url;
    public String url_debug;
}
