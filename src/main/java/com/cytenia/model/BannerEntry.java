package com.cytenia.model;

/**
 * One theme in the stored theme list. Entries are equal when their package names are.
 */
public class BannerEntry
{
    private String packageName;
    private String type;
    private String name;
    private String image;
    private boolean installed;

    public String getPackageName()
    {
        return this.packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public String getType()
    {
        return this.type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getImage()
    {
        return this.image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public void setInstalled(boolean installed)
    {
        this.installed = installed;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof BannerEntry && String.valueOf(this.packageName).equals(String.valueOf(((BannerEntry) o).packageName));
    }

    @Override
    public int hashCode()
    {
        return String.valueOf(this.packageName).hashCode();
    }
}
