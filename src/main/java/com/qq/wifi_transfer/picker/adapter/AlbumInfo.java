/*
 * Holds one album for the gallery picker: bucket and bucketName are fixed at construction, while
 * id, name and count are filled in later through setters.
 */
package com.qq.wifi_transfer.picker.adapter;

public final class AlbumInfo
{
    private String bucket;
    /**
     * Starts at 0 and is package-private; GalleryAdapter appends it to the media-store image URI
     * to load the album cover.
     */
    Long id = 0L;
    private String name;
    private String bucketName;
    private Integer count;
    public AlbumInfo(String bucket, String bucketName)
    {
        this.bucket = bucket;
        this.bucketName = bucketName;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public Long getId()
    {
        return this.id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getBucketName()
    {
        return this.bucketName;
    }

    public AlbumInfo setCount(Integer count)
    {
        this.count = count;
        return this;
    }

    public Integer getCount()
    {
        return this.count;
    }

    public String getBucket()
    {
        return this.bucket;
    }

}
