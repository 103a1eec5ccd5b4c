package com.cytenia.model.theme;

/**
 * One theme offered for download: its picture, name and package.
 */
public class ThemeEntry
{
    public String image;
    public String name;
    public String packageName;
}
