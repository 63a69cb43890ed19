package com.vellavio.fingerprint;

/**
 * Stand-in for the fingerprint sensor vendor's SDK (VcsStringArray): a string list that
 * Fingerprint.getUserList fills.
 */
public class VcsStringArray {
    public String[] strlist;
}
