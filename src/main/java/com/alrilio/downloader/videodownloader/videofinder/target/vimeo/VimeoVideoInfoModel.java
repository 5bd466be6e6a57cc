/*
 * Gson fills these public fields by name from the config JSON: request.files.progressive gives the
 * downloadable files, and video gives duration, title and thumbnail base.
 */
package com.alrilio.downloader.videodownloader.videofinder.target.vimeo;

import java.util.List;

/**
 * Gson model of the Vimeo player's config JSON; only the fields read are declared.
 */
public class VimeoVideoInfoModel {
    public RequestBean request;
    public VideoBean video;

    public static class RequestBean {
        public FilesBean files;

        public static class FilesBean {
            /**
             * One entry per progressive file, each with its own url, size and quality; Gson leaves
             * it null when the JSON has no such key.
             */
            public List<ProgressiveBean> progressive;

            public static class ProgressiveBean {
                public String url;
                public long size;
                public String quality;
            }
        }
    }

    public static class VideoBean {
        public int duration;
        public String title;
        public ThumbsBean thumbs;

        public static class ThumbsBean {
            public String base;
        }
    }
}
