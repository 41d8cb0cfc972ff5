package com.dortarel.igawjiver.shadow.com.igaworks.adbrixextension;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
