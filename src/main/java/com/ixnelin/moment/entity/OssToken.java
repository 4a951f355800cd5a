package com.ixnelin.moment.entity;

/** Where an upload goes (answer of upload/token): the store's endpoint and bucket, and the local file's path. */
public class OssToken {
    private String endpoint;
    private String bucketName;
    private String path;

    public String getEndpoint() { return endpoint; }
    public void setEndpoint(String endpoint) { this.endpoint = endpoint; }
    public String getBucketName() { return bucketName; }
    public void setBucketName(String bucketName) { this.bucketName = bucketName; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
}
