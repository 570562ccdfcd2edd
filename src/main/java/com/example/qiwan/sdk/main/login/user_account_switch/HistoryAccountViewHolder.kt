/*
 * Shows previously used accounts in a ListView, with subclasses supplying them through
 * onAccountList. initView copies that list once into mLs, and the adapter wraps mLs. Tapping a row
 * reports its position through onAction. A row's delete button removes the entry from the adapter,
 * and so from mLs, then reports the position through onItemDeleteAction. mViewWidth and
 * mViewHeight size the view when layoutParams is read.
 */
package com.example.qiwan.sdk.main.login.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.bean.LogInUser
import com.example.qiwan.sdk.base.widgets.abs_view_holder.AbsViewHolder

abstract class HistoryAccountViewHolder(context: Context, mParentView:ViewGroup): AbsViewHolder(context, mParentView), AdapterView.OnItemClickListener {

    private var mListView:ListView?=null
    /**
     * The ArrayAdapter is built over this same list, so removing through the adapter also shrinks
     * it.
     */
    private val mLs=ArrayList<LogInUser>()
    private var mArrayAdapter:ArrayAdapter<LogInUser>?=null
    var onItemDeleteAction:((Int)->Unit)?=null
    var onAction: ((Int) -> Unit)?=null
    override fun getLayoutId(): Int {
        return R.layout.main_seven_play_history_account_view_holder
    }

    /**
     * Both default to MATCH_PARENT and must be set before layoutParams runs to take effect.
     */
    var mViewWidth=ViewGroup.LayoutParams.MATCH_PARENT
    var mViewHeight=ViewGroup.LayoutParams.MATCH_PARENT

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams= super.layoutParams()
        layoutParams.width=mViewWidth
        layoutParams.height=mViewHeight
        return layoutParams
    }

    override fun initView() {
        mListView=mContentView?.findViewById(R.id.mListView)
        // Read only once, so later changes to the subclass's source list do not appear here.
        mLs.addAll(onAccountList())
        mArrayAdapter=object :ArrayAdapter<LogInUser>(mContext,R.layout.main_seven_play_login_option_item,R.id.seven_play_login_oi_tv,mLs){
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val mView=super.getView(position, convertView, parent)
                val tv=mView.findViewById<TextView>(R.id.seven_play_login_oi_tv)
                // Shows the user field, or an empty string when it is null, instead of
                // ArrayAdapter's default toString text.
                tv.text=mLs[position].user?:""
                mView.findViewById<View>(R.id.seven_play_login_delete).setOnClickListener {
                    onDelete(position)
                }
                return mView
            }
        }
        mListView?.adapter=mArrayAdapter
        mListView?.onItemClickListener=this
    }

    private fun onDelete(position: Int) {
        mArrayAdapter?.remove(mArrayAdapter?.getItem(position))
        // Reports the index the item had before removal. For example, deleting index 1 of three
        // accounts leaves two, and the former index 2 becomes index 1.
        onItemDeleteAction?.invoke(position)
    }

    abstract fun onAccountList(): List<LogInUser>

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onAction?.invoke(position)
    }
}
