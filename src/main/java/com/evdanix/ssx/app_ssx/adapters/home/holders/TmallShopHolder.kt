/*
 * Binds a home-screen shop section: a poster banner fed from the bean, plus a shop label and an
 * optional tag that both come from remote-config keys. The label text is set from tmall_name
 * exactly as the config returns it. The tag's visibility follows tmall_tag.
 */
package com.evdanix.ssx.app_ssx.adapters.home.holders

import remoteconfig.RemoteConfigManager
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.evdanix.posters.ui.PosterBannerView
import com.evdanix.ssx.app_ssx.R
import com.evdanix.ssx.lib_common.ssx.bean.TmallShopBean

class TmallShopHolder(itemView: View) : AbsHolder<TmallShopBean>(itemView) {
    private val bannerView: PosterBannerView = itemView.findViewById(R.id.tmall_shop_banner)
    private val tvShopName: TextView = itemView.findViewById(R.id.ssx_home_tmall_shop_label)
    private val tvTmallTab: TextView = itemView.findViewById(R.id.tv_tmall_tab)
    private val tvOrderNumber: TextView = itemView.findViewById(R.id.tv_tmall_order_number)

    @SuppressLint("SetTextI18n")
    override fun fillViews(context: Context, data: TmallShopBean) {
        bannerView.adapterBannerData(data.posterBeans)
        // The config is read through itemView.context, not through the context parameter.
        val shopName = RemoteConfigManager.getInstance().getConfig(itemView.context, "tmall_name")
        tvShopName.text = shopName

        var showEl = RemoteConfigManager.getInstance().getConfig(itemView.context, "tmall_tag")
        // A missing or empty value is treated as "false". Only the exact string "true" shows the
        // tag, so "TRUE" or "1" both hide it.
        if (TextUtils.isEmpty(showEl)) {
            showEl = "false";
        }
        tvTmallTab.visibility = if ("true" == showEl) View.VISIBLE else View.GONE
    }
}
