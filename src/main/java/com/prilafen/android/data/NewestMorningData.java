package com.prilafen.android.data;

import java.io.Serializable;

/**
 * One daily item as the API sends it; Gson fills the fields by their names. It travels between
 * the screens as the "DataObject" extra.
 */
public class NewestMorningData implements Serializable {
    private String title;
    private String url;
    private String img_url;
    private String time;
    private String audio_addr;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getTime() {
        return time;
    }

    public String getAudio_addr() {
        return audio_addr;
    }

    public void setAudio_addr(String audio_addr) {
        this.audio_addr = audio_addr;
    }
}
