/*
 * A plain Gson holder: it has a public no-argument constructor and a single public field, so Gson
 * fills a by name.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.model;

/**
 * One saved work. Field a is the absolute path of its image file; it is also the JSON key when the
 * object travels between screens through Gson.
 */
public class FrameImageInfo {

    public String a;

    public FrameImageInfo() {
    }
}
