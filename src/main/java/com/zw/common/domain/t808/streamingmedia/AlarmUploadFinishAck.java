/*
 * Holds the answer to an upload finished message, which EnAlarmUploadFinishAck writes as name,
 * type, result and package list. AttachmentHandler always sends it with an empty list and leaves
 * result at 0, meaning the file is done.
 */
package com.zw.common.domain.t808.streamingmedia;

import java.util.List;

/**
 * 0x9212/0x8212: the answer to an upload finished message; result 0 done, 1 resend the packages.
 */
public class AlarmUploadFinishAck {

    private String fileName;
    private int fileType;
    /**
     * Written as one byte: 0 done, 1 asks for the listed packages again.
     */
    private int result;
    private List<PackageInfo> packages;

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public int getFileType() { return fileType; }
    public void setFileType(int fileType) { this.fileType = fileType; }
    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public List<PackageInfo> getPackages() { return packages; }
    public void setPackages(List<PackageInfo> packages) { this.packages = packages; }

    /**
     * One byte range of the file to resend, written as a DWORD offset and a DWORD length.
     */
    public static class PackageInfo {
        private long offset;
        private long length;

        public long getOffset() { return offset; }
        public void setOffset(long offset) { this.offset = offset; }
        public long getLength() { return length; }
        public void setLength(long length) { this.length = length; }
    }
}
