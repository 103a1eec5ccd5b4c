// Stand-in for the secure-keys library: decodes nothing; each key reads a setting (system property) that points at this machine.
package com.u.securekeys;

public class SecureEnvironment
{
    public static String a(String key)
    {
        return System.getProperty(key, "");
    }
}
