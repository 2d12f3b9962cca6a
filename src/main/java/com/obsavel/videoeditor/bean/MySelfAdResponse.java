/*
 * Holds the own-ad answer: a list of home apps, each with package name, icon URL and preload flag.
 * install_app has only a setter, so its value is supplied by callers and not read back through
 * this class.
 */
package com.obsavel.videoeditor.bean;

import java.util.List;

/**
 * 自己广告的应答
 */
public class MySelfAdResponse {
    private List<HomeApp> homeAppList;

    public List<HomeApp> getHomeAppList() {
        return homeAppList;
    }

    public static class HomeApp {
        private String package_name;
        private String icon_url;
        private int is_preload;
        /** 0:未安装 1:已安装 */
        private int install_app;

        public String getPackage_name() {
            return package_name;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public int getIs_preload() {
            return is_preload;
        }

        public void setInstall_app(int install_app) {
            this.install_app = install_app;
        }
    }
}
