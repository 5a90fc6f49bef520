/*
 * Holds a hub file listing: a status, the listed path, free space and one entry per file.
 */
package com.norviro.hubitat.api.models;

import java.util.List;

/**
 * list of files stored on the hub
 */
public class HubFileResponse {
    public static class HubFile {
        public String name;
        public String type;
        /**
         * Size and date stay as raw strings and are not parsed.
         */
        public String size;
        public String date;
    }

    public String status;
    public String path;
    public long freeSpace;
    public List<HubFile> files;
}
