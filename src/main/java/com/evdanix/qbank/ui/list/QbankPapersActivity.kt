/*
 * Lists one kind of paper for the current subject, narrowed by city, and lets the user mark one; a
 * subclass fixes the type sent to the server, the title and the preference key. initAfterView asks
 * the view model for the cities, whose arrival rebuilds the city panel and loads page 1 of the
 * selected city; tapping another city saves it and loads page 1 again. Every page request goes
 * through load, and every page that arrives goes to showPapers, which replaces the list on page 1
 * and appends otherwise. pageNum, hasMore and chosen are shared by the scroll listener, the
 * loaders and the adapter.
 */
package com.evdanix.qbank.ui.list

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.evdanix.qbank.R
import com.evdanix.qbank.api.AppInfo
import com.evdanix.qbank.base.QbankBaseActivity
import com.evdanix.qbank.base.QbankBaseViewModel
import com.evdanix.qbank.bean.list.PapersEntity.Papers
import com.evdanix.qbank.bean.list.TerrainEntity
import com.evdanix.qbank.ui.list.viewmodel.QbankHistoryAnBetViewModel

/**
 * The past (type 3) or bet (type 5) papers of the current subject. The city filter starts with
 * "全部" and keeps the chosen city's name under "<subId><terrainKey>" in "qbank-setting"; the
 * papers of that city come page by page as the list is scrolled to its end. A tapped paper stays
 * marked when another city's papers hold it.
 */
abstract class QbankPapersActivity(private val type: Int, private val title: String, private val terrainKey: String) : QbankBaseActivity() {
    private val pageSize = 20
    private var pageNum = 1
    /**
     * Whether another page may follow; load sets it false while a request is out, so the scroll
     * listener asks for each page only once.
     */
    private var hasMore = false
    private var cityCode = -1
    /**
     * Adapter position of the marked paper, -1 for none.
     */
    private var chosen = -1
    private val papers = ArrayList<Papers>()
    lateinit var qbankHistoryAnBetViewModel: QbankHistoryAnBetViewModel
    lateinit var cityTv: TextView
    lateinit var cityIv: View
    lateinit var citiesLl: LinearLayout
    lateinit var papersRv: RecyclerView

    override fun getLayoutId() = R.layout.nqbank_activity_papers

    override fun getEmptyDataLayout() = R.layout.nqbank_fragment_not_title

    override fun initBeforeView(savedInstanceState: Bundle?) {
    }

    override fun initView(view: View?) {
        view!!.findViewById<TextView>(R.id.qbank_papers_title_tv).text = title
        cityTv = view.findViewById(R.id.qbank_papers_city_tv)
        cityIv = view.findViewById(R.id.qbank_papers_city_iv)
        citiesLl = view.findViewById(R.id.qbank_papers_cities_ll)
        papersRv = view.findViewById(R.id.qbank_papers_rv)
        papersRv.layoutManager = LinearLayoutManager(this)
        papersRv.adapter = PapersAdapter()
    }

    override fun initViewModel(): QbankBaseViewModel? {
        qbankHistoryAnBetViewModel = ViewModelProviders.of(this).get(QbankHistoryAnBetViewModel::class.java)
        qbankHistoryAnBetViewModel.cityListLiveData.observe(this, Observer { showCities(it) })
        qbankHistoryAnBetViewModel.papersListLiveData.observe(this, Observer { showPapers(it.papers.orEmpty()) })
        qbankHistoryAnBetViewModel.viewShowLiveData.observe(this, Observer {
            papersRv.visibility = if (it) View.VISIBLE else View.GONE
        })
        return qbankHistoryAnBetViewModel
    }

    override fun initListener() {
        findViewById<View>(R.id.qbank_papers_back_iv).setOnClickListener { finish() }
        findViewById<View>(R.id.qbank_papers_city_ll).setOnClickListener { openCities(citiesLl.visibility != View.VISIBLE) }
        papersRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only a downward scroll that has reached the list's end asks for the next page,
                // and only while hasMore is true, so more scroll events at the end don't repeat
                // the request.
                if (dy > 0 && hasMore && !recyclerView.canScrollVertically(1)) {
                    load(pageNum + 1)
                }
            }
        })
    }

    override fun initAfterView() {
        qbankHistoryAnBetViewModel.getPapersCities(AppInfo.subjectId, type)
    }

    private fun openCities(open: Boolean) {
        citiesLl.visibility = if (open) View.VISIBLE else View.GONE
        qbankHistoryAnBetViewModel.clickPull(cityIv, open)
    }

    private fun showCities(cities: List<TerrainEntity>) {
        citiesLl.removeAllViews()
        for (city in cities) {
            citiesLl.addView(qbankRow(this, city.cityName).apply {
                isSelected = city.isSelect
                setOnClickListener { chooseCity(city, this) }
            })
        }
        // Shows the city flagged isSelect, else the first one; cities[0] throws on an empty list,
        // so at least one city is expected.
        val city = cities.firstOrNull { it.isSelect } ?: cities[0]
        cityTv.text = city.cityName
        cityCode = city.cityCode
        load(1)
    }

    private fun chooseCity(city: TerrainEntity, row: View) {
        // The key joins the subject id and terrainKey, so subject 7 with key "H" is stored as
        // "7H", and each subject and paper kind keeps its own city.
        SPUtils.getInstance("qbank-setting").put(AppInfo.subjectId.toString() + terrainKey, city.cityName)
        for (i in 0 until citiesLl.childCount) {
            citiesLl.getChildAt(i).isSelected = citiesLl.getChildAt(i) == row
        }
        cityTv.text = city.cityName
        openCities(false)
        cityCode = city.cityCode
        load(1)
    }

    private fun load(page: Int) {
        pageNum = page
        hasMore = false
        qbankHistoryAnBetViewModel.getPapersList(AppInfo.subjectId, type, cityCode, pageSize, page, true)
    }

    private fun showPapers(page: List<Papers>) {
        papersRv.visibility = View.VISIBLE
        // A full page of 20 means more may follow, while 13 papers end paging; a last page of
        // exactly 20 costs one more request, which comes back empty and sets this false.
        hasMore = page.size == pageSize
        if (pageNum == 1) {
            // The old list is copied before clearing so the view model can look up the marked
            // paper in it; that paper's index in the new list becomes chosen, or -1 when the new
            // list lacks it, which unmarks every row.
            val old = ArrayList(papers)
            papers.clear()
            papers.addAll(page)
            if (chosen >= 0) {
                chosen = papers.indexOf(qbankHistoryAnBetViewModel.getPaperByPosition(chosen, old, papers))
            }
        } else {
            papers.addAll(page)
        }
        papersRv.adapter!!.notifyDataSetChanged()
    }

    inner class PapersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The row must be a TextView, as onBindViewHolder casts itemView to one.
            val row = qbankRow(parent.context, "")
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun getItemCount() = papers.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = papers[position].name
            holder.itemView.isSelected = position == chosen
            holder.itemView.setOnClickListener {
                // The position is read at tap time because the row may have moved since it was
                // bound; every row is then rebound so only the tapped one shows as selected.
                chosen = holder.adapterPosition
                notifyDataSetChanged()
            }
        }
    }
}
