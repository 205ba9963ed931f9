/*
 * The first call reads the assets file as UTF-8 into a static Properties object; every later call
 * answers from that object.
 */
package com.norvofen.union.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取配置文件 assets/norvofen_config.pro，只读一次并保留
 */
public class PropertyUtil {

    public static final String CONFIG_FILE = "norvofen_config.pro";

    public static Properties config;

    public static synchronized String getConfig(Context context, String name, String defval) {
        // If the file is missing or unreadable, an empty Properties is still stored. Every lookup
        // then returns defval, and the file is never read again. Once loaded, the public config
        // can also be changed directly.
        if (config == null) {
            Properties props = new Properties();
            InputStream is = null;
            try {
                is = context.getAssets().open(CONFIG_FILE);
                props.load(new InputStreamReader(is, "UTF-8"));
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            config = props;
        }
        return config.getProperty(name, defval);
    }
}
