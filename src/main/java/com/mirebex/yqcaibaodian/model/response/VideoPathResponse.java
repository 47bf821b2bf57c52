/*
 * Models a response with status fields (retCode, retDesc, succ) and a DataBean holding text plus a
 * VideoBean whose download and link lists each hold entries made of a button label, type and url.
 */
package com.mirebex.yqcaibaodian.model.response;

import com.google.gson.Gson;

import java.util.List;

public class VideoPathResponse {

    public String retDesc;
    public DataBean data;
    public int retCode;
    public boolean succ;

    /**
     * Builds a new Gson on each call and returns the JSON of the public fields; Gson's default
     * leaves null fields out.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class DataBean {

        public String text;
        public VideoBean video;

        public static class VideoBean {

            public List<DownloadBean> download;
            public List<LinkBean> link;

            public static class DownloadBean {

                public String buttonText;
                public String type;
                public String url;
            }

            public static class LinkBean {

                public String buttonText;
                public String type;
                public String url;
            }
        }
    }
}
