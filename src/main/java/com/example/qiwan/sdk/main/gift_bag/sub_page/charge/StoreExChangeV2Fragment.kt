/*
 * Store exchange tab: the list view holder loads orders and reports the label for the apply
 * button, while the footer view holder collects receipt pictures for the apply form. Submitting
 * checks the amount, uploads the pictures through the footer and posts the application with their
 * URLs. It then resets the form and reloads the list from its first page.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.net_work.RestClient
import com.example.qiwan.sdk.base.net_work.bean.DataConvert
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan.sdk.base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.chanel.view_holder.ChargeFragmentFooterViewHolder
import com.example.qiwan.sdk.main.gift_bag.sub_page.GiftBagSubPageFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.viewholder.StoreExChangeV2ContentViewHolder

/**
 * The store exchange page (page id 3): the paged order list and, behind the apply button, the
 * apply form (amount and receipt pictures).
 */
class StoreExChangeV2Fragment : GiftBagSubPageFragment() {

    companion object {
        fun newInstance() = StoreExChangeV2Fragment()
    }

    private var mContent: StoreExChangeV2ContentViewHolder? = null
    private var mFooter: ChargeFragmentFooterViewHolder? = null
    private var mApplyForm: View? = null
    private var mMoney: EditText? = null

    override fun getLayoutId() = R.layout.main_store_exchange_v2_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mTitle).setText(title())
        mApplyForm = view.findViewById(R.id.mApplyForm)
        mMoney = view.findViewById(R.id.mMoney)

        // The apply button carries the label the list reply names; it opens and closes the form.
        val mApply = view.findViewById<Button>(R.id.mApply)
        mApply.setOnClickListener {
            // Toggles on each press; a null form leaves nothing to toggle.
            mApplyForm?.visibility = if (mApplyForm?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        val contentPanel = view.findViewById<ViewHolderPanelView>(R.id.mContentPanel)
        mContent = StoreExChangeV2ContentViewHolder(_mActivity, contentPanel).apply {
            // An empty label hides the button, so without a label from the reply the form cannot
            // be opened.
            mApplyOrderText = {
                mApply.text = it
                mApply.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            }
            contentPanel.addViewHolder(null, this)
        }

        val imagePanel = view.findViewById<ViewHolderPanelView>(R.id.mImagePanel)
        mFooter = ChargeFragmentFooterViewHolder(_mActivity, imagePanel).apply {
            attachFragment = this@StoreExChangeV2Fragment
            imagePanel.addViewHolder(null, this)
        }
        view.findViewById<View>(R.id.mApplySubmit).setOnClickListener {
            // Debounced so a fast double tap cannot post the application twice.
            if (DebouncingUtils.isValid(it)) onApply()
        }
    }

    override fun lazyInit() {
        super.lazyInit()
        // Fetches the first page of orders; onApply calls the same method to reload after a
        // submit.
        mContent?.onFirstLoading()
    }

    /**
     * Uploads the picked pictures, then sends the application and reloads the list.
     */
    private fun onApply() {
        // Trimmed, so spaces alone count as empty; the amount is sent as typed, with no number
        // check.
        val money = mMoney?.text?.toString()?.trim() ?: ""
        // Nothing is sent before the footer exists.
        val footer = mFooter ?: return
        if (money.isEmpty()) {
            ToastView.toastInfo(_mActivity, getString(R.string.center_empty_input))
            return
        }
        footer.uploadImg { urls ->
            if (urls.isEmpty() && footer.getImgSize() > 0) {
                // No URLs while pictures were picked means the upload failed. With no pictures
                // picked, the empty list is expected and the application goes out with an empty
                // images value.
                ToastView.toastInfo(_mActivity, getString(R.string.center_upload_failed))
                return@uploadImg
            }
            // Picture URLs are joined with commas, so two uploads give "u1,u2".
            RestClient.builder(DataConvert())
                .url("/transferPayApply")
                .params("money", money)
                .params("images", urls.joinToString(","))
                .successJsonRaw {
                    ToastView.toastInfo(_mActivity, getString(R.string.center_submit_success))
                    // Clears the amount and the pictures and closes the form so the next
                    // application starts empty, then reloads so the new order shows.
                    mMoney?.setText("")
                    footer.clear()
                    mApplyForm?.visibility = View.GONE
                    mContent?.onFirstLoading()
                }
                .error { _, msg -> ToastView.toastInfo(_mActivity, msg) }
                .failure { ToastView.toastInfo(_mActivity, getString(R.string.str_not_network)) }
                .build()
                .post()
        }
    }

    /**
     * The id the frame uses to tell this tab from the others; service is 2 and square is 5.
     */
    override fun pageId() = 3

    override fun icon() = R.drawable.main_gift_floating_store_exchange

    override fun title() = R.string.gift_floating_store_exchange
}
