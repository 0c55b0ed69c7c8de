package com.evdanix.ssx.lib_common.ssx.bean;

import com.evdanix.posters.bean.PosterBean;

import java.util.List;

/** The home tab's Tmall shop card: its banner's posters. */
public class TmallShopBean {
    private final List<PosterBean> posterBeans;

    public TmallShopBean(List<PosterBean> posterBeans) {
        this.posterBeans = posterBeans;
    }

    public List<PosterBean> getPosterBeans() {
        return posterBeans;
    }
}
