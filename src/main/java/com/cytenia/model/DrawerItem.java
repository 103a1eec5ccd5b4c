package com.cytenia.model;

/**
 * One navigation drawer row (MainActivity fills it, MenuAdapter shows it).
 */
public class DrawerItem
{
    public String title;
    public int icon;
}
