package com.alnorix.kyqpjy.baidu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
