/*
 * Keeps a horizontal strip of picked images plus one null item that serves as the add button.
 * Tapping the null item opens the album picker, limited to the remaining capacity. New files are
 * deduplicated through mCurrentAlbumFiles and inserted before that slot, and the slot is dropped
 * once maxPicItem images exist. Deleting an image updates both the set and the adapter, restores
 * the slot if it is missing and fires mCallback. The adapter is created in initView, so before
 * that call the other methods see zero items.
 */
package com.example.qiwan.sdk.chanel.view_holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.Album
import com.example.qiwan.sdk.album.bean.AlbumFile
import com.example.qiwan.sdk.base.SevenPlayBaseFragment
import com.example.qiwan.sdk.base.recycler.JssBaseQuickAdapter
import com.example.qiwan.sdk.base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.chanel.common_util.UploadImgUtil
import com.example.qiwan_sdk_album.utils.setImageLocalUrl
import kotlin.math.abs

class ChargeFragmentFooterViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView),
    OnItemChildClickListener {

    private var mImageLs: RecyclerView? = null

    private var mAdapter: JssBaseQuickAdapter<AlbumFile>? = null

    // 记录当前所有被选中的图片文件
    private val mCurrentAlbumFiles: MutableSet<AlbumFile> = mutableSetOf()

    /**
     * Invoked only after an image is deleted.
     */
    var mCallback: (() -> Unit)? = null

    /**
     * Hosts the album picker and supplies the lifecycle scope for uploads.
     */
    var attachFragment: SevenPlayBaseFragment? = null

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)

        mImageLs?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)

        mImageLs?.setHasFixedSize(true)

        mAdapter = object : JssBaseQuickAdapter<AlbumFile>(R.layout.chanel_charge_fragment_money_type_albun) {
            override fun convert(helper: JssBaseViewHolder?, item: AlbumFile?) {
                super.convert(helper, item)
                onItemConvert(helper, item)
            }
        }

        // Seeds the list with the null add slot so an empty strip still offers the picker button.
        mAdapter?.addData(null)

        mImageLs?.adapter = mAdapter
        // Routes delete and add-button taps to onItemChildClick.
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.chanel_charge_fragment_footer_view_holder
    }

    private fun onItemConvert(helper: JssBaseViewHolder?, item: AlbumFile?) {
        // A null item shows only the add button. A real item shows its picture from the local path
        // and a delete button.
        helper?.setJsVisible(R.id.mDelete, item != null)
            ?.setJsVisible(R.id.mPic, item != null)
            ?.setJsVisible(R.id.my_send_issue_pic, item == null)
            ?.setImageLocalUrl(R.id.mPic, item?.path)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.mDelete -> {
                val item = mAdapter?.getItem(position)
                if (item != null) {
                    mCurrentAlbumFiles.remove(item)
                }
                mAdapter?.removeAt(position)
                // A full strip has no add slot, so deleting from 20 images leaves 19 and appends
                // the slot at the end.
                if (nullIndex() < 0) {
                    mAdapter?.addData(null)
                }
                mCallback?.invoke()
            }
            R.id.my_send_issue_pic -> {
                if (DebouncingUtils.isValid(view)) {
                    // 剩余图片
                    val currentAvailableCount: Int = currentAvailableCount()
                    // The picker is capped at what is left: with 15 images it allows 5, and at 0
                    // it does not open.
                    if (currentAvailableCount <= 0) {
                        return
                    }
                    Album.getInstance().multipleImageAlbum(false)
                        .setMaxSelectCount(currentAvailableCount)
                        .onSuccess { list ->
                            list?.forEach {
                                // 获取当前是否重复
                                if (mCurrentAlbumFiles.add(it)) {
                                    // Inserting at index 0 keeps the null add slot after all
                                    // images.
                                    mAdapter?.addData(0, it)
                                }
                            }
                            // Removes the add slot once the strip reaches the cap.
                            if (getImgSize() >= maxPicCount()) {
                                val index: Int = nullIndex()
                                if (index >= 0) {
                                    mAdapter?.removeAt(index)
                                }
                            }
                        }.execute(attachFragment)
                }
            }
        }
    }

    // 返回剩余可用图片数量
    private fun currentAvailableCount(): Int {
        // While the image count stays at or below maxPicItem this equals the cap minus the count.
        return (abs(getImgSize() - maxPicCount()))
    }

    // 返回添加按钮（空项）所在位置，没有则返回 -1
    private fun nullIndex(): Int {
        // Returns the first null position, or -1 when the strip is full.
        var index = -1
        val itemCount = mAdapter?.itemCount ?: 0
        if (itemCount > 0) {
            for (position in 0 until itemCount) {
                val item = mAdapter?.getItem(position)
                if (item == null) {
                    index = position
                    break
                }
            }
        }
        return index
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        // Stretches the footer to the parent's full width.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    /**
     * Counts only non-null items, so the add slot is excluded.
     */
    fun getImgSize(): Int {
        var size = 0
        val itemCount = mAdapter?.itemCount ?: 0
        if (itemCount > 0) {
            for (position in 0 until itemCount) {
                val item = mAdapter?.getItem(position)
                if (item != null) {
                    size++
                }
            }
        }

        return size
    }

    /**
     * Empties both the adapter and the set, then restores the lone add slot.
     */
    fun clear() {
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        mAdapter?.addData(null)
    }

    fun uploadImg(res: (List<String>) -> Unit) {
        val photos = mutableListOf<String>()
        val itemCount = mAdapter?.itemCount ?: 0
        if (itemCount > 0) {
            for (position in 0 until itemCount) {
                val item = mAdapter?.getItem(position)
                if (item != null) {
                   // A missing path becomes an empty string, so photos keeps one entry per image.
                   photos.add(item.path ?: "")
                }
            }
        }

        UploadImgUtil.getInstance().onUploadImg(mContext, photos, attachFragment?.lifecycleScope) {
            // A result shorter than the number of submitted paths is reported as an empty list.
            // With no images, any result passes.
            if (it.size >= photos.size) {
                res(it)
            }else {
                res(emptyList())
            }
        }
    }

    private fun maxPicCount(): Int {
        return maxPicItem
    }

    companion object {
        private const val TAG = "ChargeFragmentFooterVie"
        private const val maxPicItem: Int = 20
    }
}
