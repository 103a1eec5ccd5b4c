package com.cytenia.utils;

public class Config
{
    // 1 while the app list shows its header row.
    public static int headerVisible;
}
