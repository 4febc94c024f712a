package de.sollario.robot.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Values chosen in the rescue dialog. The key list starts empty, and the getter returns the live
 * list for in-place additions.
 */
public class RescueDialogResult {
    private String _os;
    private int _arch;
    private List<String> _authorized_keys;

    public RescueDialogResult(String os, int arch) {
        _os = os;
        _arch = arch;
        _authorized_keys = new ArrayList<>();
    }

    public String getOs() {
        return _os;
    }

    public void setOs(String os) {
        _os = os;
    }

    public int getArch() {
        return _arch;
    }

    public void setArch(int arch) {
        _arch = arch;
    }

    public List<String> getAuthorizedKeys() {
        return _authorized_keys;
    }

    public void setAuthorizedKeys(List<String> authKeys) {
        _authorized_keys = authKeys;
    }
}
