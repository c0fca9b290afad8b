// Stand-in for the Alipay SDK's EnvUtils (com.alipay.sdk.app): records the chosen environment.
package com.alipay.sdk.app;

public class EnvUtils {
    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum value) {
        env = value;
    }

    public static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }

    public enum EnvEnum {
        ONLINE, SANDBOX
    }
}
