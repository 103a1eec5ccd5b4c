package com.cytenia.model;

/**
 * One app in the lock list.
 */
public class AppEntry
{
    private String name;
    private String packageName;
    private String packageId;
    public boolean locked;

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPackageName()
    {
        return this.packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public void setPackageId(String packageId)
    {
        this.packageId = packageId;
    }
}
