// Stand-in for the vendor SDK's DfuProgressInfo: one progress report of an upgrade.
package com.realsil.sdk.dfu.model;

public class DfuProgressInfo {
    private final int currentFileIndex, maxFileCount, progress, totalProgress;
    private final Throughput throughput;

    /**
     * @param progress      percentage of the current file sent
     * @param totalProgress percentage of all files sent
     */
    public DfuProgressInfo(int currentFileIndex, int maxFileCount, int progress, int totalProgress,
                           Throughput throughput) {
        this.currentFileIndex = currentFileIndex;
        this.maxFileCount = maxFileCount;
        this.progress = progress;
        this.totalProgress = totalProgress;
        this.throughput = throughput;
    }

    public int getCurrentFileIndex() {
        return currentFileIndex;
    }

    public int getMaxFileCount() {
        return maxFileCount;
    }

    public int getProgress() {
        return progress;
    }

    public int getTotalProgress() {
        return totalProgress;
    }

    public Throughput getThroughput() {
        return throughput;
    }
}
