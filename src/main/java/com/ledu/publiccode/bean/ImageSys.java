package com.ledu.publiccode.bean;

/** One saved image, as ImageFileUtils lists it. */
public class ImageSys {
    public String id;
    public String width;
    public String height;
    public String path;
    public String size;
    public String dataModified;
}
