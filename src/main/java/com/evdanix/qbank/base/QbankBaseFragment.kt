package com.evdanix.qbank.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.evdanix.qbank.R

/**
 * The question bank's fragments. initBeforeView runs before getLayoutId() is inflated into rootView;
 * once the view exists initView, initViewModel (whose loading, net-error and toast signals the
 * fragment shows), initListener and initAfterView. The net-error view covers rootView; its retry
 * takes it away and calls onRetry().
 */
abstract class QbankBaseFragment : Fragment() {
    var rootView: View? = null
    private lateinit var frame: FrameLayout

    abstract fun getLayoutId(): Int

    abstract fun initBeforeView(savedInstanceState: Bundle?)

    abstract fun initView(view: View?)

    abstract fun initViewModel(): QbankBaseViewModel?

    abstract fun initListener()

    abstract fun initAfterView()

    /** Sets the arguments and returns the fragment. */
    fun getInstance(bundle: Bundle): QbankBaseFragment {
        arguments = bundle
        return this
    }

    /** Loads the fragment's content again. */
    open fun onRetry() {
    }

    fun showToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initBeforeView(savedInstanceState)
        frame = FrameLayout(inflater.context)
        rootView = inflater.inflate(getLayoutId(), frame, false)
        frame.addView(rootView)
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView(rootView)
        initViewModel()?.observe(viewLifecycleOwner, requireContext()) {
            val error = layoutInflater.inflate(R.layout.nqbank_fragment_not_title, frame, false)
            frame.addView(error)
            error.findViewById<View>(R.id.nqbank_retry).setOnClickListener {
                frame.removeView(error)
                onRetry()
            }
        }
        initListener()
        initAfterView()
    }
}
