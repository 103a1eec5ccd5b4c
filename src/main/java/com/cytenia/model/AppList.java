package com.cytenia.model;

import com.cytenia.model.theme.ThemeEntry;

import java.util.ArrayList;

/**
 * The themes offered for download.
 */
public class AppList
{
    public ArrayList<ThemeEntry> apps = new ArrayList<ThemeEntry>();
}
