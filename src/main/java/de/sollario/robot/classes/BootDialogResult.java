/*
 * Holds the choices from a boot dialog: boot type, distribution, architecture, language, hostname
 * and a list of authorized keys. The constructor sets everything except the keys, which start as
 * an empty list. Every field can be changed later through its setter.
 */
package de.sollario.robot.classes;

import de.sollario.robot.interfaces.IBootObject;

import java.util.ArrayList;
import java.util.List;

public class BootDialogResult {
    private IBootObject.BootType _bootType;
    private String _dist;
    private int _arch;
    private String _lang;
    private String _hostname;
    /**
     * Starts as an empty ArrayList so callers can add keys without a null check.
     */
    private List<String> _authorized_keys;

    public BootDialogResult(IBootObject.BootType bootType, String dist, int arch, String lang, String hostname) {
        _bootType = bootType;
        _dist = dist;
        _arch = arch;
        _lang = lang;
        _hostname = hostname;
        _authorized_keys = new ArrayList<>();
    }

    public IBootObject.BootType getBootType() {
        return _bootType;
    }

    public void setBootType(IBootObject.BootType bootType) {
        _bootType = bootType;
    }

    public String getDist() {
        return _dist;
    }

    public void setDist(String dist) {
        _dist = dist;
    }

    public int getArch() {
        return _arch;
    }

    public void setArch(int arch) {
        _arch = arch;
    }

    public String getLang() {
        return _lang;
    }

    public void setLang(String lang) {
        _lang = lang;
    }

    public String getHostname() {
        return _hostname;
    }

    public void setHostname(String hostname) {
        _hostname = hostname;
    }

    /**
     * Returns the stored list itself, so adding to it changes this result.
     */
    public List<String> getAuthorizedKeys() {
        return _authorized_keys;
    }

    /**
     * Swaps the list reference. Later reads return the passed list as it is, including null.
     */
    public void setAuthorizedKeys(List<String> authKeys) {
        _authorized_keys = authKeys;
    }
}
