/*
 * Holds permission name strings as compile-time constants, grouped in a nested permission class so
 * callers refer to them as Manifest.permission fields.
 */
package com.alnorix.kyqpjy.baidu;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.alnorix.kyqpjy.baidu.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.alnorix.kyqpjy.baidu.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.alnorix.kyqpjy.baidu.permission.MIPUSH_RECEIVE";
        public static final String baidu = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.shwy.kyqpjy.baidu";
    }
}
