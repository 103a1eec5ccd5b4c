package com.cytenia.utils;

public class UsageState
{
    // 1 when the foreground app could not be read from usage stats.
    public static int status;
}
