/*
 * Holds the version-check answer: a code and a nested Data with the release version, update log
 * and download URL. Nothing here writes the fields, so they stay null unless something sets them
 * reflectively, as a JSON parser would.
 */
package com.example.smartlaw.bean;

public class APPUpdateBean {
    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String version;
        private String updateLog;
        private String downloadUrl;

        public String getVersion() {
            return version;
        }

        public String getUpdateLog() {
            return updateLog;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
