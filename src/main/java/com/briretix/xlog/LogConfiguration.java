/*
 * Settings of the SDK's file log: the lowest level written, the tag and how many stack frames a
 * line carries. Built once and handed to UpimeLog.init.
 */
package com.briretix.xlog;

public class LogConfiguration {
    public final int logLevel;
    public final String tag;
    public final int stackTraceDepth;

    private LogConfiguration(Builder builder) {
        this.logLevel = builder.logLevel;
        this.tag = builder.tag;
        this.stackTraceDepth = builder.stackTraceDepth;
    }

    public static class Builder {
        private int logLevel = Integer.MIN_VALUE;
        private String tag = "upime";
        private int stackTraceDepth;

        public Builder logLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder enableStackTrace(int depth) {
            this.stackTraceDepth = depth;
            return this;
        }

        public LogConfiguration build() {
            return new LogConfiguration(this);
        }
    }
}
