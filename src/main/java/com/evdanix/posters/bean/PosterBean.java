package com.evdanix.posters.bean;

/** One banner poster from the app server: its image's URL and its title. */
public class PosterBean {
    private String image;
    private String title;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
