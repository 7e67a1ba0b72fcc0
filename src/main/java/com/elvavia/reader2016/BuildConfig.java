package com.elvavia.reader2016;

public final class BuildConfig
{
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.elvavia.reader2016";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "arm";
    public static final int VERSION_CODE = 1807021532;
    public static final String VERSION_NAME = "6.0.2.0.3";
}
