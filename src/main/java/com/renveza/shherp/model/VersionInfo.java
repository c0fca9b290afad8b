/*
 * Carries the newest app version's name, description, download location and version code, all kept
 * as strings.
 */
package com.renveza.shherp.model;

/**
 * Latest app version; verno is the integer version code as text.
 */
public class VersionInfo {
    private String ver;
    private String brief;
    private String uri;
    /**
     * A caller that compares this with the installed version code has to parse it first; text that
     * is not a number will make that parse fail.
     */
    private String verno;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getVerno() {
        return verno;
    }

    public void setVerno(String verno) {
        this.verno = verno;
    }
}
