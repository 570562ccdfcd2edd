/*
 * Supplies the banner's pages. Each page is a full-size item inflated from a layout, and binding
 * loads the item's images URL into its ImageView. addAll swaps the whole data set and refreshes
 * the banner, and the fragment's banner request calls it.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.base.uitl.netUrl
import com.example.qiwan.sdk.gift_bag.sub_page.bag.bean.GiftBannerBean
import com.youth.banner.adapter.BannerAdapter

class GiftBagHeaderAdapter(data: List<GiftBannerBean>, val context: Context) : BannerAdapter<GiftBannerBean, GiftBagHeaderAdapter.GiftBagHeaderViewHolder>(data) {

    class GiftBagHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView

        init {
            imageView = view.findViewById(R.id.mImage)
        }
    }

    /**
     * Taken once in init from the context's layout inflater system service.
     */
    private var layoutInflater: LayoutInflater?

    init {
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): GiftBagHeaderViewHolder {

        // Inflated with attachToRoot false; the banner attaches the view itself.
        var itemView = layoutInflater?.inflate(R.layout.main_gift_bag_fragment_header_list_item, parent, false)
        if (itemView == null) {
            itemView = View(context)
        }
        // Each item fills the whole banner page in both directions.
        itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return GiftBagHeaderViewHolder(itemView)
    }

    /**
     * Replaces rather than appends: with two items shown, addAll of three leaves three, and a null
     * collection leaves none.
     */
    fun addAll(collection: Collection<GiftBannerBean>?) {
        mDatas.clear()
        collection?.let {
            mDatas.addAll(collection)
        }
        notifyDataSetChanged()
    }

    /**
     * A null holder skips binding; null data or a null images value loads an empty string.
     */
    override fun onBindView(holder: GiftBagHeaderViewHolder?, data: GiftBannerBean?, position: Int, size: Int) {
        holder?.let {
            it.imageView.netUrl(data?.images ?: "")
        }
    }
}
